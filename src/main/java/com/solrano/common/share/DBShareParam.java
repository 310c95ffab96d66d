package com.solrano.common.share;

import android.content.Context;
import android.content.SharedPreferences;

/** Local store of share parameters (the channel code under "solranoShareCode"). */
public class DBShareParam {
	private SharedPreferences prefs;

	public DBShareParam(Context context) {
		prefs = context.getSharedPreferences("solrano_share_param", Context.MODE_PRIVATE);
	}

	/** The stored value for key, or null. */
	public String getShareParam(String key) {
		return prefs.getString(key, null);
	}

	public void AddShareParam(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
