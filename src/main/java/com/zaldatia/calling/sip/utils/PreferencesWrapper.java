package com.zaldatia.calling.sip.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The SIP side's view of the app's default preferences.
 */
public class PreferencesWrapper {

	private final SharedPreferences prefs;

	public PreferencesWrapper(Context context) {
		// These are the package's default shared preferences, the file the app's preference
		// screens write.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
}
