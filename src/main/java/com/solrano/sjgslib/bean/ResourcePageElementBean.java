package com.solrano.sjgslib.bean;

/** An element of the good-resources page. addtime (epoch ms) is stamped by the local cache. */
public class ResourcePageElementBean {
	public String name;
	public int typeid;
	public int param;
	public long addtime;
}
