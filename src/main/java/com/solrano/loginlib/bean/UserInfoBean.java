package com.solrano.loginlib.bean;

/** A user's public profile. */
public class UserInfoBean {
	public int userid;
	public String nick;
	public String userface;
	/** Signature. */
	public String memo;
	/** Coins. */
	public int stone;
}
