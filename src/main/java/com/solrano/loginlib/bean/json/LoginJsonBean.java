package com.solrano.loginlib.bean.json;

/** Answer of login.aspx and checklogin.aspx: errortype 0 means signed in. */
public class LoginJsonBean {
	public int errortype;
	public String msg;
	public int userid;
	public String lxt;
	public String nick;
	public String userface;
}
