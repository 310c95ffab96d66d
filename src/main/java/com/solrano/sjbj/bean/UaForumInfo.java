package com.solrano.sjbj.bean;

import com.google.gson.Gson;
import com.solrano.sjgslib.bean.PhoneTypeBean;

/**
 * The forum of the phone the app runs on, found by its user agent. Kept as JSON in SystemConfig
 * "ua_phone" (SetUp.getUaForumid / setUaForumid).
 */
public class UaForumInfo {
	public int forumid;
	public int pid;
	public String forumname;

	public UaForumInfo() {
	}

	/**
	 * The forum name is brand and model joined by a space, as the model search shows it.
	 */
	public UaForumInfo(PhoneTypeBean phone) {
		if (phone != null) {
			forumid = phone.forumid;
			pid = phone.pid;
			forumname = phone.ppname + " " + phone.phonename;
		}
	}

	public String getJSON() {
		return new Gson().toJson(this);
	}
}
