package com.solrano.lexunframemessageback.bean;

/** Answer of the error-report server: result 1 means stored. */
public class BaseJsonBean {
	public int result;
	public String msg;
}
