/*
 * Asks the update page whether software sid has a newer build, sending sid and the current
 * versionCode by GET and parsing the JSON answer with Gson. A transport error is copied into the
 * bean, and a parse failure or null result gives errortype 101, so a bean is always returned.
 */
package com.solrano.sjgslib.data;

import android.content.Context;

import com.google.gson.Gson;
import com.solrano.common.net.http.HttpUtil;
import com.solrano.common.utils.StreamUtil;
import com.solrano.sjgslib.pagebean.PageUrl;
import com.solrano.sjgslib.pagebean.SoftUpdatePageBean;

/**
 * 软件更新检查
 */
public class SoftUpdateOperate {
	private Context context;

	public SoftUpdateOperate(Context _context) {
		this.context = _context;
	}

	/**
	 * 检查更新
	 * 
	 * @param sid
	 *            软件ID
	 * @param version
	 *            当前版本号 (versionCode)
	 * @return newversion 大于当前版本时 downurl 为新版地址，msg 为更新说明
	 */
	public SoftUpdatePageBean CheckUpdate(int sid, int version) {
		SoftUpdatePageBean pageBean = null;
		StringBuilder sb = new StringBuilder();
		sb.append("sid=").append(sid);
		sb.append("&version=").append(version);
		HttpUtil http = HttpUtil.get(context, PageUrl.SoftUpdatePage, sb.toString());
		// Error beans built here keep newversion at its default of 0 and downurl as null.
		if (http.mErrorType > 0) {
			pageBean = new SoftUpdatePageBean();
			pageBean.errortype = http.mErrorType;
			pageBean.msg = http.mErrorMsg;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				pageBean = new Gson().fromJson(strJson, SoftUpdatePageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new SoftUpdatePageBean();
				pageBean.errortype = 101;
				pageBean.msg = "获取更新信息失败！";
			}
		}
		return pageBean;
	}
}
