package com.solrano.sjgslib.bean;

import java.util.List;

/** One reply (a floor). rlydate is epoch milliseconds. */
public class RlyBean {
	public int rid;
	public int topicid;
	public int userid;
	public String nick;
	public String headimg;
	public int userrank;
	public long rlydate;
	public String ip = "";
	public int score;
	public int order;
	public List<PartContentBean> contentlist;
}
