/*
 * Phone model; UaForumInfo copies forumid and pid and joins ppname and phonename.
 */
package com.solrano.sjgslib.bean;

/** A phone model. */
public class PhoneTypeBean {
	public int pid;
	public int ppid;
	public String ppname;
	public String phonename;
	public int forumid;
}
