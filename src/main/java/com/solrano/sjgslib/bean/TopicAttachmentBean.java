package com.solrano.sjgslib.bean;

/** A local attachment being uploaded with a reply. */
public class TopicAttachmentBean {
	public String title;
	public String localurl;
	public long filesize;
	public String exfiletype;
	public String httpprevurl;
	public String httpurl;
	public int exrid;
}
