package com.solrano.sendtopic.bean;

/** A resource category: its class id, name and icon. */
public class Music {
	public int classid;
	public String name;
	public int res_id;

	public Music(int classid, String name, int res_id) {
		this.classid = classid;
		this.name = name;
		this.res_id = res_id;
	}
}
