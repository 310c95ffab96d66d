package com.solrano.sjgslib.bean;

/** A top resource uploader. */
public class GoodexUserBean {
	public int userid;
	public String nick;
	public String headimg;
	public int sourcenum;
}
