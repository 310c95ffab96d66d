package com.solrano.sjgslib.bean;

/** A resource category; only rows with flag 1 are shown. */
public class TopicResourcesTypeBean {
	public int typeid;
	public int classid;
	public String typename;
	public String shortname;
	public int flag;
}
