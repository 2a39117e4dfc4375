/*
 * Checks SettingsStore's enterprise account storage in the Enterprise preferences. A saved account
 * reloads with its id and enabled flag but an empty second field, and the raw stored id differs
 * from the plain text. The second test plants a plain id as older data and shows that loadSettings
 * moves it to data version 2 and that the id still reads back.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.quote.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsStoreTest {

    @Test
    public void savedAccountLoadsBackWithIdStoredEncrypted() {
        Context context = RuntimeEnvironment.getApplication();
        Schedule account = new Schedule();
        account.setPrefix("user01");
        account.setSecond("secret");
        account.setEnabled(true);
        SettingsStore.saveEnterpriseAccount(context, account);

        Schedule loaded = SettingsStore.loadEnterpriseAccount(context);
        assertEquals("user01", loaded.getPrefix());
        // The second value, saved as secret, reloads empty, so it is not kept.
        assertEquals("", loaded.getSecond());
        assertTrue(loaded.isEnabled());
        assertNotEquals("user01", context.getSharedPreferences("Enterprise", 0).getString("enterprise_user_id", ""));
    }

    @Test
    public void dataVersionOneIdIsMigratedToEncryptedForm() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Enterprise", 0).edit().putString("enterprise_user_id", "user02").commit();

        // loadSettings runs the migration and reports index 2, and data_version becomes 2 in
        // MWinnerE. The id then loads back as user02, while enabled stays false because it was
        // never saved.
        assertEquals(2, SettingsStore.loadSettings(context).getIndex());
        assertEquals(2, context.getSharedPreferences("MWinnerE", 0).getInt("data_version", 0));
        assertEquals("user02", SettingsStore.loadEnterpriseAccount(context).getPrefix());
        assertFalse(SettingsStore.loadEnterpriseAccount(context).isEnabled());
    }
}
