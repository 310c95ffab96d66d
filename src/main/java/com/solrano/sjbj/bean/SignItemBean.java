package com.solrano.sjbj.bean;

import java.io.Serializable;

/** One line of the sign-in details: a title and an HTML message. */
public class SignItemBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public String outmsg;
}
