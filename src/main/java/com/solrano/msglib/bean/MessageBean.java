package com.solrano.msglib.bean;

/** One private message. */
public class MessageBean {
	public int fromuserid;
	public String fromnick = "";
	public int touserid;
	public String content = "";
	public String writetime = "";
	/** Set on the client when sending failed. */
	public transient boolean fail;
}
