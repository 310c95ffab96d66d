package com.solrano.common.share;

/** Answer of share.aspx: the address to share for a type. */
public class ShareJsonBean extends BaseJsonBean {
	public String shareurl;
}
