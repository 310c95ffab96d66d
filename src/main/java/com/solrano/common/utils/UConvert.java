/*
 * Parses integers leniently and formats byte counts for display.
 */
package com.solrano.common.utils;

import java.text.DecimalFormat;

public class UConvert {

	public static int ToInt(String s) {
		return toInt(s, 0);
	}

	public static int toInt(String s, int def) {
		if (s == null) {
			return def;
		}
		try {
			// Input is trimmed, so " 42 " gives 42; "4.2" or out-of-range input gives def.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A byte count as B, KB, MB or GB with up to two decimals. */
	public static String ByteToFitFormat(long size) {
		DecimalFormat df = new DecimalFormat("0.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			// 1536 gives 1.5KB; the "0.##" pattern drops trailing zeros, so 2048 gives 2KB.
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
