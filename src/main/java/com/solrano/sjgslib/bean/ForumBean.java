/*
 * Forum row that ForumAdo stores in and reads from t_visitforum, one field per column.
 */
package com.solrano.sjgslib.bean;

/** A forum (board). */
public class ForumBean {
	public int forumid;
	public String forumname;
	public int online;
	public int topiccount;
}
