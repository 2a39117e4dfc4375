/*
 * Stand-in for the registrar of Google's old GCM client library (com.google.android.gcm), which no
 * registry here serves. It has only the members the app calls. It reaches no network: the
 * registration id stays "" until a registration arrives through GCMBaseIntentService.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The stored registration id, "" when not registered (never null). */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, "");
	}

	/** Asks for a (new) registration: there is no push service to ask here, so nothing is sent. */
	public static void o(Context context) {
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REG_ID, regId).commit();
	}
}
