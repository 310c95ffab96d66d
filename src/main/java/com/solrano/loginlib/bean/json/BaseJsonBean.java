package com.solrano.loginlib.bean.json;

/** A plain answer of the sign-in server: errortype 0 means success, otherwise msg says why. */
public class BaseJsonBean {
	public int errortype;
	public String msg;
}
