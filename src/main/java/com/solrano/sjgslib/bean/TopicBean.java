package com.solrano.sjgslib.bean;

/** A topic as listed by the server (Gson bean). Times are epoch milliseconds. */
public class TopicBean {
	public int topicid;
	public String title;
	public int topictype;
	public int cid;
	public int userid;
	public String nick;
	public String headimg;
	public int rank;
	public int readtotal;
	public int rlycount;
	public long credate;
	public long rlydate;
	public int istop;
	public int isgood;
	public int tstate;
	public int state;
	public int status;
	public String color;
	public String descrip;
	public int hasnewrly;
	public int score;
	public int forumid;
	public int isFoot;
	public float actscore;
	public int downcount;
}
