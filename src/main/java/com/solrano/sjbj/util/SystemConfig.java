/*
 * Static helpers that read and write typed values in one private SharedPreferences file. Each call
 * fetches the preferences again through prefs(). Each put uses commit(), which writes to disk
 * synchronously on the calling thread and returns whether the write succeeded.
 */
package com.solrano.sjbj.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the SharedPreferences file "solrano_sysconfig". The put methods
 * return whether the value was written.
 */
public class SystemConfig {
	/**
	 * Renaming this file would make every setting already stored look unset, so the get methods
	 * would return their defaults.
	 */
	private static final String FILE = "solrano_sysconfig";

	/** true: pictures in topics are not loaded. */
	public static final String NO_IMG_MODE = "sysConfig_NoImgMode";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static boolean putString(Context context, String key, String value) {
		// commit() blocks until the value is on disk, unlike apply(). The returned boolean is that
		// write's result.
		return prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return prefs(context).edit().putBoolean(key, value).commit();
	}

	public static float getFloat(Context context, String key, float def) {
		return prefs(context).getFloat(key, def);
	}

	public static boolean putFloat(Context context, String key, float value) {
		return prefs(context).edit().putFloat(key, value).commit();
	}

	public static long getLong(Context context, String key, long def) {
		return prefs(context).getLong(key, def);
	}

	public static boolean putLong(Context context, String key, long value) {
		return prefs(context).edit().putLong(key, value).commit();
	}

	public static boolean putInt(Context context, String key, int value) {
		return prefs(context).edit().putInt(key, value).commit();
	}
}
