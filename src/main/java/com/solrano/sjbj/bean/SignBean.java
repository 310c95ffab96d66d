package com.solrano.sjbj.bean;

import java.util.ArrayList;

/**
 * Answer of the one-key sign-in (SignInTask). list is an ArrayList so it can go into a Bundle as
 * Serializable ("signdetail").
 */
public class SignBean {
	public int errortype;
	public String msg;
	public ArrayList<SignItemBean> list;
}
