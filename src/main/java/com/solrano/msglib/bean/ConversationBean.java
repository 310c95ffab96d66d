package com.solrano.msglib.bean;

/** One conversation row: the other user and the last message between the two. */
public class ConversationBean {
	public int userid;
	public String nick = "";
	public String content = "";
	public String writetime = "";
}
