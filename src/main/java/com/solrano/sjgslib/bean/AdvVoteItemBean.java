package com.solrano.sjgslib.bean;

/** An item of an advanced vote. */
public class AdvVoteItemBean {
	public int rid;
	public int topicid;
	public String itemname;
	public String itemremark;
	public int votenums;
}
