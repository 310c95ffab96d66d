package com.solrano.sendtopic.bean;

import android.graphics.drawable.Drawable;

/** The label and icon read from an apk file. */
public class ApkInfo {
	public Drawable icon;
	public String appName;
}
