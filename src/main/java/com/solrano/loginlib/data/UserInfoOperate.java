package com.solrano.loginlib.data;

import android.content.Context;

import com.google.gson.Gson;
import com.solrano.common.net.http.HttpUtil;
import com.solrano.common.utils.StreamUtil;
import com.solrano.loginlib.bean.json.BaseJsonBean;
import com.solrano.loginlib.bean.json.LoginJsonBean;
import com.solrano.loginlib.bean.json.UserInfoJsonBean;

/** Requests of the sign-in server: sign in, check a sign-in, read and change a profile. */
public class UserInfoOperate {
	public static final String URLPREFIX = "http://login.sitehost.example/appclient/";

	private Context context;

	public UserInfoOperate(Context _context) {
		context = _context;
	}

	/** Signs in with a user name and password. Never null: a failure carries errortype and msg. */
	public LoginJsonBean Login(String username, String password) {
		String params = "username=" + HttpUtil.UrlEncode(username) + "&password=" + HttpUtil.UrlEncode(password);
		return readLogin(HttpUtil.get(context, URLPREFIX + "login.aspx", params));
	}

	/** Checks a stored sign-in. Never null. */
	public LoginJsonBean CheckLogin(String userid, String lxt) {
		String params = "userid=" + HttpUtil.UrlEncode(userid) + "&lxt=" + HttpUtil.UrlEncode(lxt);
		return readLogin(HttpUtil.get(context, URLPREFIX + "checklogin.aspx", params));
	}

	/** A user's profile; null when the request or the answer fails. */
	public UserInfoJsonBean GetUserInfo(int userid) {
		HttpUtil http = HttpUtil.get(context, URLPREFIX + "userinfo.aspx", "userid=" + userid);
		if (http.mErrorType > 0) {
			return null;
		}
		try {
			return new Gson().fromJson(StreamUtil.getStreamString(http.mInStream), UserInfoJsonBean.class);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Changes the signed-in user's profile; null arguments are left out. faceimg is a picture's
	 * bytes, Base64-encoded, for the new avatar. Never null.
	 */
	public BaseJsonBean UpdateUserInfo(String nick, String memo, String faceimg) {
		StringBuilder sb = new StringBuilder();
		if (nick != null) {
			sb.append("&nick=").append(HttpUtil.UrlEncode(nick));
		}
		if (memo != null) {
			sb.append("&memo=").append(HttpUtil.UrlEncode(memo));
		}
		if (faceimg != null) {
			sb.append("&faceimg=").append(HttpUtil.UrlEncode(faceimg));
		}
		return readBase(HttpUtil.post(context, URLPREFIX + "updateuserinfo.aspx", sb.toString()));
	}

	private LoginJsonBean readLogin(HttpUtil http) {
		LoginJsonBean bean = null;
		if (http.mErrorType > 0) {
			bean = new LoginJsonBean();
			bean.errortype = http.mErrorType;
			bean.msg = http.mErrorMsg;
			return bean;
		}
		try {
			bean = new Gson().fromJson(StreamUtil.getStreamString(http.mInStream), LoginJsonBean.class);
		} catch (Exception e) {
		}
		if (bean == null) {
			bean = new LoginJsonBean();
			bean.errortype = 101;
			bean.msg = "操作失败！";
		}
		return bean;
	}

	private BaseJsonBean readBase(HttpUtil http) {
		BaseJsonBean bean = null;
		if (http.mErrorType > 0) {
			bean = new BaseJsonBean();
			bean.errortype = http.mErrorType;
			bean.msg = http.mErrorMsg;
			return bean;
		}
		try {
			bean = new Gson().fromJson(StreamUtil.getStreamString(http.mInStream), BaseJsonBean.class);
		} catch (Exception e) {
		}
		if (bean == null) {
			bean = new BaseJsonBean();
			bean.errortype = 101;
			bean.msg = "操作失败！";
		}
		return bean;
	}
}
