package com.solrano.common.share;

/** A server answer: errortype 0 means success, otherwise msg says why. */
public class BaseJsonBean {
	public int errortype;
	public String msg;
}
