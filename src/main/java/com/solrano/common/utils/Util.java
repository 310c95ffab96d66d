package com.solrano.common.utils;

import android.os.Environment;

public class Util {
	/** True when external storage is mounted. */
	public static boolean ExistExCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
