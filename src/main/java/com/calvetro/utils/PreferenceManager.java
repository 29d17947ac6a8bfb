package com.calvetro.utils;

import java.util.prefs.Preferences;

/**
 * The program's settings: one persistent preference node, readable from any thread.
 */
public class PreferenceManager {

	/**
	 * One shared node: a value put by any caller is read by all others.
	 */
	private static final Preferences PREFERENCES = Preferences.userRoot().node("com/calvetro");

	public static Preferences getInstance() {
		return PREFERENCES;
	}
}
