/*
 * Exercises GCMIntentService under Robolectric's paused looper. Each test starts the service with
 * RECEIVE intents that carry the AAMessage, AAAlertType and AAExt extras, then idles the main
 * looper until a notification or an alert dialog appears. With no screen in front, an alert
 * becomes a notification whose immutable content intent opens StartActivity; with an activity
 * running, it is shown there as a dialog instead. Type 6 builds a view intent to the app's store
 * page, while a foreign AAID or an unknown type produces nothing.
 */
package com.valletro.dzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valletro.abci.hk.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push alerts: a GCM message reaches GCMIntentService, which notifies, or tells the screen in front. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GcmAlertTest {

    /**
     * The application under test is MWinner; notifications reads back what the service posts
     * through the platform NotificationManager.
     */
    private final MWinner app = (MWinner) RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private static Intent message(String type, String ext) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("AAMessage", "New IPO today").putExtra("AAAlertType", type).putExtra("AAExt", ext);
    }

    /** Delivers messages, in turn, as the GCM stand-in's RECEIVE intents and waits until cond holds. */
    private void deliver(BooleanSupplier cond, Intent... messages) throws InterruptedException {
        // One service instance receives every message, each with its own start id 1, 2 and so on,
        // in the order given.
        ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class).create();
        for (int i = 0; i < messages.length; i++) {
            service.withIntent(messages[i]).startCommand(0, i + 1);
        }
        // The main looper is idled every 20 ms for up to 5 s so that work posted by the service
        // runs; if cond never holds, the loop just ends and the assertions that follow fail.
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void alertInBackgroundIsNotification() throws Exception {
        deliver(() -> notifications.size() > 0, message("200", "a,b,9001"));
        Notification n = notifications.getAllNotifications().get(0);
        assertNotNull(n.getSmallIcon());
        // The channel the notification names must actually exist in the manager, not only be set
        // on the notification.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
        assertEquals("New IPO today", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
        // The third comma-separated field of AAExt, 9001, travels inside the "bundle" extra as
        // "flag".
        assertEquals("9001", open.getBundleExtra("bundle").getString("flag"));
    }

    @Test
    public void alertInForegroundGoesToTheScreen() throws Exception {
        app.setServerAddress("http://127.0.0.1/");
        // AboutUsActivity stays running in front, so the alert has to land there as a dialog.
        Robolectric.buildActivity(AboutUsActivity.class).setup();
        deliver(() -> ShadowAlertDialog.getLatestAlertDialog() != null, message("1", ""));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("New IPO today", shadowOf(dialog).getMessage().toString());
        // Showing the alert in front also means that no notification is posted.
        assertEquals(0, notifications.size());
    }

    @Test
    public void otherDevicesAndUnknownTypesAreDroppedAndType6OpensTheStore() throws Exception {
        // The messages are handled in turn: the last one notifies only after the first two are done.
        deliver(() -> notifications.size() > 0, message("1", "").putExtra("AAID", "another-device"),
                message("7", ""), message("6", ""));
        // Exactly one notification shows that the first two messages were dropped, not merely
        // delayed.
        assertEquals(1, notifications.size());
        Intent open = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=com.valletro.dzh", open.getDataString());
    }
}
