/*
 * Thin wrapper over SharedPreferences, reached through a static instance that Init sets; each
 * write commits synchronously before returning.
 */
package com.brarania.ninjato.utils;

import android.content.SharedPreferences;

/**
 * The saved options and unlockables, kept in the activity's preferences.
 */
public class Storage {
	private static Storage instance;
	private SharedPreferences preferences;

	public static class Unlockable {
		public boolean active;
	}

	public static void Init(SharedPreferences preferences) {
		instance = new Storage();
		instance.preferences = preferences;
	}

	public static Storage Fetch() {
		return instance;
	}

	public boolean GetBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void SetBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * Unlockable n is active when "unlockable" + n is stored as true; 1 is the nyan skin.
	 */
	public Unlockable GetUnlockable(int n) {
		// Returns a new object each call, so changing active saves nothing; SetBoolean with the
		// same key does.
		Unlockable unlockable = new Unlockable();
		unlockable.active = preferences.getBoolean("unlockable" + n, false);
		return unlockable;
	}
}
