package com.solrano.common.utils;

import java.util.Random;

public class CFileUtil {
	private static final Random RANDOM = new Random();

	/** A random name part: the current time followed by four random digits. */
	public static String getRandNum() {
		return System.currentTimeMillis() + "" + (1000 + RANDOM.nextInt(9000));
	}
}
