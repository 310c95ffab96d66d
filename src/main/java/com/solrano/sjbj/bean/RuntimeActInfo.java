package com.solrano.sjbj.bean;

import android.app.Activity;

/** A running activity registered in CRuntime. */
public class RuntimeActInfo {
	public String actname;
	public Activity act;

	public RuntimeActInfo(String actname, Activity act) {
		this.actname = actname;
		this.act = act;
	}
}
