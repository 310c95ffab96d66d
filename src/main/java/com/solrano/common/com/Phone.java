package com.solrano.common.com;

/** Device identity read by the maker's libraries. */
public class Phone {
	/** Device id; set by the application at start ("" when the device has none). */
	public static String IMEI = "";
}
