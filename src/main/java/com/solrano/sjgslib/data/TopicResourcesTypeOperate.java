/*
 * Fetches the full list of resource-post categories from the server, parses the JSON reply with
 * Gson and, when a list arrives, stores it in the local cache through TopicResourcesTypeAdo.
 * Network errors and parse failures both come back as a TopicResourcesTypePageBean that carries
 * errortype and msg.
 */
package com.solrano.sjgslib.data;

import android.content.Context;

import com.google.gson.Gson;
import com.solrano.common.net.http.HttpUtil;
import com.solrano.common.utils.StreamUtil;
import com.solrano.sjgslib.cache.TopicResourcesTypeAdo;
import com.solrano.sjgslib.pagebean.PageUrl;
import com.solrano.sjgslib.pagebean.TopicResourcesTypePageBean;

/**
 * @description:资源帖资源分类操作
 */
public class TopicResourcesTypeOperate {

	private Context context;

	public TopicResourcesTypeOperate(Context _context) {
		context = _context;
	}

	
	/**
	 * 初始化资源帖分类
	 * */
	public TopicResourcesTypePageBean InitResourcesType() {
		TopicResourcesTypePageBean pageBean = null;
		HttpUtil http = HttpUtil.get(context, PageUrl.TopicResourcesTypePage,
				"");
		// A positive mErrorType means the request failed, so only the error code and message are
		// copied and nothing is read from the stream.
		if (http.mErrorType > 0) {
			pageBean = new TopicResourcesTypePageBean();
			pageBean.errortype = http.mErrorType;
			pageBean.msg = http.mErrorMsg;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				pageBean = (new Gson()).fromJson(strJson, TopicResourcesTypePageBean.class);
				// The cache is written only when both the bean and its list exist; any exception
				// from parsing or caching is swallowed.
				if (pageBean != null && pageBean.list != null) {
					new TopicResourcesTypeAdo(context).insertResourcesType(pageBean.list);
				}
			} catch (Exception e) {
			}
			// A null bean here means the body was empty or could not be parsed, so it is reported
			// as error 101.
			if (pageBean == null) {
				pageBean = new TopicResourcesTypePageBean();
				pageBean.errortype = 101;
				pageBean.msg = "操作失败！";
			}
		}
		return pageBean;
	}
}
