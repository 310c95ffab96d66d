package com.solrano.sjgslib.bean;

/** The user's forum info. */
public class MyInfoBean {
	public int validcent;
	public int rank;
	public String job;
}
