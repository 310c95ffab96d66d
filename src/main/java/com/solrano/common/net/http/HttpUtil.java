package com.solrano.common.net.http;

import android.content.Context;

import com.solrano.common.user.UserBean;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Synchronous HTTP for the API clients (call from a worker thread). Never returns null: a failure
 * sets mErrorType > 0 and a readable mErrorMsg; otherwise mInStream holds the body.
 * When the system property "sjbj.server" is set (e.g. http://127.0.0.1:8089), every request goes
 * there instead, keeping path and query. The signed-in user's lxt is added when the query has none.
 */
public class HttpUtil {
	public int mErrorType = 0;
	public String mErrorMsg = "";
	public InputStream mInStream;

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public static HttpUtil get(Context context, String url, String params) {
		return request(url, params, false);
	}

	public static HttpUtil post(Context context, String url, String params) {
		return request(url, params, true);
	}

	/** UTF-8 URL encoding; null gives "". */
	public static String UrlEncode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** The sjbj.server setting applied to one URL: its scheme, host and port replaced, path and query kept. */
	public static String toServer(String url) {
		String server = System.getProperty("sjbj.server");
		if (url == null || server == null || server.length() == 0) {
			return url;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		int s = url.indexOf("://");
		if (s < 0) {
			return url;
		}
		int p = url.indexOf('/', s + 3);
		int q = url.indexOf('?', s + 3);
		if (p < 0 || (q >= 0 && q < p)) {
			p = q;
		}
		return server + (p < 0 ? "/" : (url.charAt(p) == '/' ? "" : "/") + url.substring(p));
	}

	private static HttpUtil request(String url, String params, boolean post) {
		HttpUtil http = new HttpUtil();
		if (params == null) {
			params = "";
		}
		while (params.startsWith("&")) {
			params = params.substring(1);
		}
		String target = toServer(url);
		if (!post && params.length() > 0) {
			target += (target.indexOf('?') >= 0 ? "&" : "?") + params;
		}
		String lxt = UserBean.lxt;
		if (lxt != null && lxt.length() > 0 && !hasParam(target, "lxt") && !(post && hasParam("?" + params, "lxt"))) {
			target += (target.indexOf('?') >= 0 ? "&" : "?") + "lxt=" + UrlEncode(lxt);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (post) {
				byte[] body = params.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				http.mErrorType = 2;
				http.mErrorMsg = "服务器出错(" + code + ")，请稍后再试！";
				conn.disconnect();
				return http;
			}
			http.mInStream = conn.getInputStream();
		} catch (Exception e) {
			http.mErrorType = 1;
			http.mErrorMsg = "网络连接失败，请检查网络！";
			if (conn != null) {
				conn.disconnect();
			}
		}
		return http;
	}

	private static boolean hasParam(String url, String name) {
		int q = url.indexOf('?');
		if (q < 0) {
			return false;
		}
		for (String kv : url.substring(q + 1).split("&")) {
			if (kv.equals(name) || kv.startsWith(name + "=")) {
				return true;
			}
		}
		return false;
	}
}
