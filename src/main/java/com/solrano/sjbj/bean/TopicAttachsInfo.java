package com.solrano.sjbj.bean;

import android.text.TextUtils;

/** Attachment helpers. */
public class TopicAttachsInfo {

	/**
	 * The small version of a picture: the same address with the query "small=1" added. A server
	 * without small pictures answers the full one. Callers pass addresses without a query.
	 */
	public static String changeToSmallImage(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + "small=1";
	}
}
