package com.solrano.sendtopic.util;

import java.text.DecimalFormat;
import java.util.Random;

/** Path, name and size helpers. */
public class Util {

	/** The file name at the end of a URL or path, without its query. */
	public static String getFileNameByHttpUrl(String url) {
		if (url == null) {
			return "";
		}
		String u = url;
		int q = u.indexOf('?');
		if (q >= 0) {
			u = u.substring(0, q);
		}
		int i = u.lastIndexOf('/');
		return i < 0 ? u : u.substring(i + 1);
	}

	/** A time-based random number as text, for temporary file names. */
	public static String getRandNumStr() {
		return System.currentTimeMillis() + "" + new Random().nextInt(10000);
	}

	/** The extension of a URL or path, without the dot, lower case ("" when none). */
	public static String getFiletypeByUrl(String url) {
		return getEXTByUrl(url).toLowerCase();
	}

	/** The extension of a URL or path, without the dot, as written ("" when none). */
	public static String getEXTByUrl(String url) {
		String name = getFileNameByHttpUrl(url);
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1);
	}

	/** 512 gives "512B", 2048 gives "2.00KB", 3145728 gives "3.00MB". */
	public static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / 1024.0 / 1024.0) + "MB";
		}
		return df.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
	}
}
