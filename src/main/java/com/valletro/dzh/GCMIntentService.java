/*
 * Receives push messages through the GCM base service and turns valid alerts into either a
 * broadcast or a status-bar notification. onMessage reads the message, alert type, target device
 * id and a comma-separated extra from the intent. It keeps the message only if the type is one of
 * the accepted codes and the device id is absent or equal to this device's registration id. A
 * broadcast is sent while the app is in the foreground; otherwise showNotification posts a
 * notification whose tap opens the store listing or StartActivity. onRegistered broadcasts a new
 * registration id.
 */
package com.valletro.dzh;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.valletro.abci.hk.R;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void f(Context context, String text) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Application app = getApplication();

		String deviceId = intent.getStringExtra("AAID");
		String myDeviceId = GCMRegistrar.getRegistrationId(context);
		String message = intent.getStringExtra("AAMessage");
		String alertType = intent.getStringExtra("AAAlertType");
		String ext = intent.getStringExtra("AAExt");

		String flag = "";

		// A missing extra is treated as empty so it can still be tokenized; the flag then stays
		// empty.
		if (ext == null) {
			ext = "";
		}

		Tokenizer2 tk = Tokenizers.tokenize(ext, ",");

		// The flag is the third field of the extra data
		if (tk.countTokens() >= 3) {
			tk.nextToken();
			tk.nextToken();
			flag = tk.nextToken();
		}

		Boolean isValidAlertType = false;

		if (alertType != null) {
			// Accepted alert types are "1" to "6", "100" and "200"; any other type is dropped.
			if (alertType.equals("1") || alertType.equals("2") || alertType.equals("3") || alertType.equals("4") || alertType.equals("5") || alertType.equals("6") || alertType.equals("100") || alertType.equals("200")) {
				isValidAlertType = true;
			}
		}

		// A message with no target device id goes to every device; otherwise it must name this
		// device's registration id.
		if (alertType != null && message != null && (deviceId == null || (myDeviceId != null && myDeviceId.equals(deviceId)))) {
			if (isValidAlertType) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.valletro.abci.hk.action.ALERT_MESSAGE");
				broadcastIntent.putExtra("message", message);
				broadcastIntent.putExtra("alert_type", alertType);
				broadcastIntent.putExtra("flag", flag);

				// While a screen of the app is in the foreground, the alert goes out as a broadcast
				// instead of a status-bar notification.
				if (((MWinner) app).isForeground()) {
					sendBroadcast(broadcastIntent);
				} else {
					showNotification(context, message, alertType, flag);
				}
			}
		}
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		// The new registration id is announced by broadcast under the ALERT_REG action, as the
		// extra "regID".
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.valletro.abci.hk.action.ALERT_REG");
		broadcastIntent.putExtra("regID", regId);

		sendBroadcast(broadcastIntent);
	}

	@Override
	protected void j(Context context, String text) {
	}

	private static void showNotification(Context context, String message, String alertType, String flag) {
		// Get the icon to show, message and time

		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		// Get reference to the notification manager
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Create a notification and set the icon, message and time
		Notification notification = new Notification(icon, message, when);

		String title = context.getString(R.string.app_name);
		Intent notificationIntent;

		// Type "6" opens the app's store listing; every other type opens StartActivity with the
		// alert type and flag in a "bundle" extra.
		if (alertType.equals("6")) {
			Uri marketUri = Uri.parse("market://details?id=com.valletro.dzh");
			notificationIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		} else {
			notificationIntent = new Intent(context, StartActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("alert_type", alertType);
			bundle.putString("flag", flag);

			notificationIntent.putExtra("bundle", bundle);
		}

		// With these flags, an existing StartActivity at the top of the task receives the intent
		// instead of a new one being stacked.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Using the current time, truncated to an int, as the request code gives each notification
		// its own PendingIntent, so a later alert does not overwrite the extras of an earlier one.
		PendingIntent intent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder mBuilder = new Notification.Builder(context);
		// From Android O a notification must name a channel. Creating the "alerts" channel again
		// when it already exists has no effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("alerts", context.getString(R.string.alert_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
			mBuilder.setChannelId("alerts");
		}
		mBuilder.setSmallIcon(icon);

		mBuilder.setContentTitle(title);
		mBuilder.setContentText(message);
		mBuilder.setContentIntent(intent);

		mBuilder.build();
		notification = mBuilder.getNotification();

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The current time is used as the tag, so each alert shows as a separate notification
		// rather than replacing the previous one with the same id.
		notificationManager.notify(String.valueOf(System.currentTimeMillis()), R.string.app_name, notification);
	}
}
