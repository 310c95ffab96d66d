/*
 * Requests one page of the topic list from ZtListPage and parses the JSON reply into a
 * ZtListPageBean. A transport error or an unparseable reply still returns a bean, with errortype
 * and msg set, so callers never receive null.
 */
package com.solrano.sjgslib.data;

import android.content.Context;

import com.google.gson.Gson;
import com.solrano.common.net.http.HttpUtil;
import com.solrano.common.utils.StreamUtil;
import com.solrano.sjgslib.pagebean.PageUrl;
import com.solrano.sjgslib.pagebean.ZtListPageBean;

/**
 * 抽取专题操作
 */
public class ZtOperate {
	private Context context;

	public ZtOperate(Context _context) {
		context = _context;
	}

	/**
	 * 获取专题列表
	 * 
	 * @param _pid
	 *            父类id 为0时表示大专题
	 * @param _forumid
	 *            版块id
	 * @param _p
	 *            起始索引
	 * @param _pagesize
	 *            每页大小
	 * @param _total
	 *            总数
	 */
	public ZtListPageBean GetZtList(int _pid, int _forumid, int _p,
			int _pagesize, int _total) {
		ZtListPageBean pageBean = null;
		StringBuilder sbParam = new StringBuilder();
		// Builds the query string in a fixed key order; for example pid 0, forumid 5, p 1,
		// pagesize 20 and total 0 give "pid=0&forumid=5&p=1&pagesize=20&total=0".
		sbParam.append("pid=").append(_pid).append("&forumid=")
				.append(_forumid).append("&p=").append(_p)
				.append("&pagesize=").append(_pagesize).append("&total=")
				.append(_total);
		HttpUtil http = HttpUtil.get(context, PageUrl.ZtListPage,
				sbParam.toString());
		if (http.mErrorType > 0) {
			pageBean = new ZtListPageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				pageBean = (new Gson()).fromJson(strJson, ZtListPageBean.class);
			} catch (Exception e) {
			}
			// Null means Gson produced nothing or threw, so error 101 and a failure message are
			// used instead.
			if (pageBean == null) {
				pageBean = new ZtListPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "获取数据失败！";
			}
		}
		return pageBean;
	}
}
