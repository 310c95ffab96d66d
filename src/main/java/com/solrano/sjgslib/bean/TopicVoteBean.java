package com.solrano.sjgslib.bean;

/** A vote item of a vote topic. */
public class TopicVoteBean {
	public int itemno;
	public int topicid;
	public String tcontent;
	public int tnum;
}
