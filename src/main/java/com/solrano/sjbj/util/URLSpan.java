package com.solrano.sjbj.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in a topic's text (parttype 2, 6 or 7). A "tel:" address dials the number; any other
 * address opens in the app's web view.
 */
public class URLSpan extends ClickableSpan {
	private final String url;
	/** The link kind the server gave (2, 6 or 7). */
	private final int parttype;

	public URLSpan(String url, int parttype) {
		this.url = url;
		this.parttype = parttype;
	}

	@Override
	public void onClick(View widget) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Context context = widget.getContext();
		if (url.toLowerCase().startsWith("tel:")) {
			SystemUtil.callNumber(context, url.substring(4));
		} else if (context instanceof Activity) {
			SystemUtil.openWebSiteV2(context, url);
		} else {
			SystemUtil.openWebSite(context, url);
		}
	}
}
