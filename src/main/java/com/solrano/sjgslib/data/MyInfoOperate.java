/*
 * Loads one user's profile from a single HTTP endpoint, selected either by cid or by user id. Both
 * public entry points delegate to one private request method, which returns a bean carrying either
 * the parsed data or an error type.
 */
package com.solrano.sjgslib.data;

import android.content.Context;

import com.google.gson.Gson;
import com.solrano.common.net.http.HttpUtil;
import com.solrano.common.utils.StreamUtil;
import com.solrano.sjgslib.pagebean.MyInfoPageBean;

/**
 * 我的信息
 * 
 */
public class MyInfoOperate {
	private Context context;

	public MyInfoOperate(Context _context) {
		this.context = _context;
	}

	/**
	 * 取我的信息
	 */
	public MyInfoPageBean GetMyInfo(int cid) {
		// Passes uid 0 so the request is keyed by cid alone; for example, cid=7 sends cid=7&uid=0.
		return GetMyInfo(cid, 0);
	}

	/**
	 * 获取指定用户信息
	 * 
	 * @param uid
	 *            用户ID
	 */
	public MyInfoPageBean GetUserInfo(int uid) {
		// Passes cid 0 so the request is keyed by uid alone.
		return GetMyInfo(0, uid);
	}

	/**
	 * 按cid或用户ID取用户信息
	 */
	private MyInfoPageBean GetMyInfo(int cid, int uid) {
		MyInfoPageBean pageBean = null;

		String paramStr = "";
		StringBuilder sb = new StringBuilder();
		sb.append("cid=").append(cid);
		sb.append("&uid=").append(uid);

		paramStr = sb.toString();
		HttpUtil http = HttpUtil.get(context, "http://client.example/myinfo.aspx", paramStr);
		if (http.mErrorType > 0) {
			pageBean = new MyInfoPageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson g = new Gson();
				pageBean = g.fromJson(strJson, MyInfoPageBean.class);
			} catch (Exception e) {
			}
			// Gson failures and empty bodies both end here as errortype 101.
			if (pageBean == null) {
				pageBean = new MyInfoPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "获取数据失败！";
			}
		}

		return pageBean;
	}

}
