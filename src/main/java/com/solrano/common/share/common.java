package com.solrano.common.share;

import com.google.gson.Gson;
import com.solrano.common.net.http.HttpUtil;
import com.solrano.common.utils.StreamUtil;

/** Requests of the share library. */
public class common {
	public static String URLPREFIX = "http://share.client.example/";

	/**
	 * GET url with params and fills a bean of bean's class from the JSON answer. Null when the
	 * request fails or the answer is not JSON of that shape.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T httpGet(String url, String params, T bean) {
		if (bean == null) {
			return null;
		}
		try {
			HttpUtil http = HttpUtil.get(null, url, params);
			if (http == null || http.mErrorType > 0 || http.mInStream == null) {
				return null;
			}
			String json = StreamUtil.getStreamString(http.mInStream);
			return (T) new Gson().fromJson(json, bean.getClass());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
