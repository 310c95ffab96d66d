package com.solrano.msglib.bean;

import java.util.List;

/** Reply of the message server: conversations.aspx fills conversations, list.aspx fills list. */
public class MessagePageBean {
	public int errortype;
	public String msg = "";
	public List<ConversationBean> conversations;
	public List<MessageBean> list;
}
