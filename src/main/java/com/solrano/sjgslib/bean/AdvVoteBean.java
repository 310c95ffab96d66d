package com.solrano.sjgslib.bean;

import java.util.List;

/** The topic part of an advanced vote (topictype 41). */
public class AdvVoteBean {
	public int topicid;
	public int forumid;
	public int userid;
	public int score;
	public List<PartContentBean> contentlist;
}
