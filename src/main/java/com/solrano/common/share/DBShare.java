package com.solrano.common.share;

import android.content.Context;
import android.content.SharedPreferences;

/** Local cache of the share address of each type. */
public class DBShare {
	private SharedPreferences prefs;

	public DBShare(Context context) {
		prefs = context.getSharedPreferences("solrano_share", Context.MODE_PRIVATE);
	}

	/** The cached address for type, or null. */
	public String getShareAddress(int type) {
		return prefs.getString("address_" + type, null);
	}

	public void updateShareAddress(String url, int type) {
		prefs.edit().putString("address_" + type, url).commit();
	}
}
