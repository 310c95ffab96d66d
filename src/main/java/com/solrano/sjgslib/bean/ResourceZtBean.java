package com.solrano.sjgslib.bean;

/** A resource special topic. */
public class ResourceZtBean {
	public int sid;
	public String name;
	public String remark;
	public String pic;
}
