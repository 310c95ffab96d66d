package com.solrano.frame.reporterror;

import com.google.gson.Gson;
import com.solrano.common.net.http.HttpUtil;
import com.solrano.common.utils.StreamUtil;
import com.solrano.lexunframemessageback.bean.BaseJsonBean;

import java.io.File;
import java.io.FileInputStream;

/** Sends saved crash reports to the error-log server. */
public class ErrorAdo {
	public static final String URL = "http://errorlog.client.example/errorlog.aspx";

	/**
	 * POSTs each report file's text as "content" (with otherParams, "a=1&b=2", when given). The
	 * answer of the last file, or of the first that is not stored (result != 1); null when there is
	 * no readable file. A failed request gives result 0 and the error text in msg.
	 */
	public static BaseJsonBean post(String[] filePaths, String otherParams) {
		BaseJsonBean bean = null;
		if (filePaths == null) {
			return null;
		}
		for (String path : filePaths) {
			String content = readFile(path);
			if (content == null) {
				continue;
			}
			String params = "content=" + HttpUtil.UrlEncode(content);
			if (otherParams != null && otherParams.length() > 0) {
				params += "&" + otherParams;
			}
			HttpUtil http = HttpUtil.post(null, URL, params);
			bean = null;
			if (http.mErrorType <= 0) {
				try {
					bean = new Gson().fromJson(StreamUtil.getStreamString(http.mInStream), BaseJsonBean.class);
				} catch (Exception e) {
				}
			}
			if (bean == null) {
				bean = new BaseJsonBean();
				bean.result = 0;
				bean.msg = http.mErrorType > 0 ? http.mErrorMsg : "操作失败！";
			}
			if (bean.result != 1) {
				return bean;
			}
		}
		return bean;
	}

	private static String readFile(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(path);
			return StreamUtil.getStreamString(in);
		} catch (Exception e) {
			return null;
		}
	}
}
