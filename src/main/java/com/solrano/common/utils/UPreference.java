/*
 * Reads and writes single string and int settings in one private preferences file, opening it from
 * the given context on each call.
 */
package com.solrano.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Small settings kept in the app's SharedPreferences file "solrano_common". */
public class UPreference {
	private static final String FILE = "solrano_common";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously, so the put methods block the calling thread until the file
		// is saved.
		prefs(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int def) {
		return prefs(context).getInt(key, def);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}
}
