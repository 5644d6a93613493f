/*
 * Stand-in for Facebook's sign-in session (the SDK is not served here, and sign-in services are not
 * rebuilt). It holds the active session and answers activity results; as no sign-in is ever
 * started through it, no result belongs to it and onActivityResult answers false.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Session {
	private static Session activeSession;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
