package com.solrano.common.utils;

import java.security.MessageDigest;

public class UMD5 {
	/** Lower-case hex MD5 of the UTF-8 bytes of str ("" for null). */
	public static String GetMD5(String str) {
		if (str == null) {
			str = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
