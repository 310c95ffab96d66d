package com.solrano.sjgslib.bean;

/** A phone brand. */
public class PhonePPBean {
	public int ppid;
	public String ppname;
}
