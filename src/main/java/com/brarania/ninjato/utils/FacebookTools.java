/*
 * Wraps session setup in one static call; each Init replaces any session set before.
 */
package com.brarania.ninjato.utils;

import android.app.Activity;

import com.facebook.Session;

public class FacebookTools {
	/**
	 * Makes a session for this activity the active one, so that activity results always find one.
	 */
	public static void Init(Activity activity) {
		Session.setActiveSession(new Session(activity));
	}
}
