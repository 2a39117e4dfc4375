/*
 * Stand-in for the base service of Google's old GCM client library (com.google.android.gcm), which
 * no registry here serves. It has only the members the app's GCMIntentService uses: a RECEIVE
 * intent is handed to onMessage, a REGISTRATION intent's id is stored and handed to
 * onRegistered. It reaches no network.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void f(Context context, String text);

	/** Registered with the given id. */
	protected abstract void onRegistered(Context context, String regId);

	protected abstract void j(Context context, String text);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		// Only RECEIVE intents and REGISTRATION intents that carry an id are handled. The library
		// also reports registration errors and unregistrations, but this stub drops them.
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		} else if (ACTION_REGISTRATION.equals(intent.getAction()) && intent.getStringExtra("registration_id") != null) {
			String regId = intent.getStringExtra("registration_id");
			GCMRegistrar.setRegistrationId(this, regId);
			onRegistered(this, regId);
		}
	}
}
