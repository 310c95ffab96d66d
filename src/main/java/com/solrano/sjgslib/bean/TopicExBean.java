package com.solrano.sjgslib.bean;

/** An attachment of a topic. */
public class TopicExBean {
	public String exfiletype;
	public String prevpath;
	public String actpath;
	public long filesize;
	public String title;
}
