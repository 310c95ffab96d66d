package com.solrano.sjgslib.bean;

/** A special topic. */
public class ZtBean {
	public int ztid;
	public String ztname;
}
