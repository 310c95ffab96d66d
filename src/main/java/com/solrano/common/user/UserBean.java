package com.solrano.common.user;

/** The signed-in user, shared by the app and the maker's libraries (static state only). */
public class UserBean {
	public static int userid = 0;
	public static String lxt = "";
	public static String nick = "";
	public static String userface = "";
	public static String userfacesmall = "";
}
