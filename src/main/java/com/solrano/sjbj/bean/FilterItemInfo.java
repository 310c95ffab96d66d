package com.solrano.sjbj.bean;

/**
 * One entry of the filter list (FilterAct). category picks the screen that a tap opens and keyid
 * is the value that screen gets (SimpleItemAdapter.filter_item).
 */
public class FilterItemInfo {
	public String icon;
	public String title;
	public int keyid;
	public int category;
	public int resid;

	public FilterItemInfo(String icon, String title, int keyid, int category, int resid) {
		this.icon = icon;
		this.title = title;
		this.keyid = keyid;
		this.category = category;
		this.resid = resid;
	}
}
