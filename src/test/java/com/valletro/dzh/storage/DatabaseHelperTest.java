/*
 * Checks that constructing a DatabaseHelper reads old gwm_table rows into its static fields
 * favoriteCodes, recentCodes and settingValue, which a settings migration then reads. One helper
 * writes the rows and is closed. Constructing a second helper then runs the load against rows
 * already on disk. The static fields outlive both instances, which is why they are reset after
 * each test.
 */
package com.valletro.dzh.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHelperTest {

    /** The loaded values are static: put them back as a new process has them, for the tests that follow. */
    @After
    public void resetLoadedValues() {
        DatabaseHelper.settingValue = -1;
        DatabaseHelper.favoriteCodes = new String[0];
        DatabaseHelper.recentCodes = new String[0];
    }

    @Test
    public void loadsOldRowsForSettingsMigration() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The favourites written are 1 to 25, but only the first 20 come back in order (index 19
        // holds "20"), so the load caps favourites at 20.
        String[] favorites = new String[25];
        for (int i = 0; i < favorites.length; i++) {
            favorites[i] = "" + (i + 1);
        }
        insert(db, row(0, favorites));
        // Type 1 holds the recent codes; the second one has a non-ASCII character, which checks
        // that writeUTF's encoding is read back intact.
        insert(db, row(1, "5", "\u6e2f700"));
        // A two-byte row, type 8 then 3, ends up as settingValue 3: that row carries its value in
        // its second byte, with no count or strings.
        insert(db, new byte[] {8, 3});
        helper.close();

        // The constructor alone does the load; closing the helper at once shows that no query is
        // needed after construction.
        new DatabaseHelper(context).close();
        assertEquals(20, DatabaseHelper.favoriteCodes.length);
        assertEquals("20", DatabaseHelper.favoriteCodes[19]);
        assertArrayEquals(new String[] {"5", "\u6e2f700"}, DatabaseHelper.recentCodes);
        assertEquals(3, DatabaseHelper.settingValue);
    }

    private static void insert(SQLiteDatabase db, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        db.insert("gwm_table", null, values);
    }

    /** A type byte, then a big-endian count and length-prefixed UTF-8 strings. */
    private static byte[] row(int type, String... codes) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(type);
        // writeShort gives a two-byte big-endian count, and writeUTF prefixes each string with its
        // own two-byte length in modified UTF-8.
        out.writeShort(codes.length);
        for (String code : codes) {
            out.writeUTF(code);
        }
        return bytes.toByteArray();
    }
}
