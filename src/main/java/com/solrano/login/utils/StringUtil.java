package com.solrano.login.utils;

import android.content.Context;
import android.os.Environment;

public class StringUtil {
	/** The app's storage root: external storage when mounted, else the app's files folder. */
	public static String getSolranoBasePath(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return context == null ? "" : context.getFilesDir().getAbsolutePath();
	}
}
