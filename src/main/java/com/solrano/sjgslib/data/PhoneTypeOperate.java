/*
 * Calls the phone model pages through HttpUtil and turns their JSON answers into page beans. Each
 * query method builds a name=value string, sends it with HttpUtil.get, then either copies the
 * transport error into a new bean or parses the body with Gson. If Gson throws or returns null,
 * the result becomes errortype 101 with a fixed message, so these methods never return null.
 * InitHotPhonePP instead writes the parsed brands into PhoneTypeAdo and returns nothing.
 */
package com.solrano.sjgslib.data;

import android.content.Context;

import com.google.gson.Gson;
import com.solrano.common.net.http.HttpUtil;
import com.solrano.common.utils.StreamUtil;
import com.solrano.sjgslib.bean.PhonePPBean;
import com.solrano.sjgslib.cache.PhoneTypeAdo;
import com.solrano.sjgslib.pagebean.BasePageBean;
import com.solrano.sjgslib.pagebean.PageUrl;
import com.solrano.sjgslib.pagebean.PhoneTypeByUaPageBean;
import com.solrano.sjgslib.pagebean.PhoneTypeListPageBean;

import java.util.List;

/**
 * 机型数据操作
 */
public class PhoneTypeOperate {
	private Context context;

	/** 热门品牌接口的返回 */
	private static class HotPhonePPPageBean extends BasePageBean {
		public List<PhonePPBean> list;
	}

	public PhoneTypeOperate(Context _context) {
		this.context = _context;
	}

	/**
	 * 根据UA取机型
	 * 
	 * @param uid
	 *            用户ID
	 * @param ua
	 *            手机UA
	 */
	public PhoneTypeByUaPageBean PhoneTypeByUa(int uid, String ua) {
		PhoneTypeByUaPageBean pageBean = null;
		StringBuilder sb = new StringBuilder();
		sb.append("uid=").append(uid);
		sb.append("&ua=").append(HttpUtil.UrlEncode(ua));
		HttpUtil http = HttpUtil.get(context, PageUrl.PhoneTypeByUA, sb.toString());
		// A positive mErrorType means the request failed before a body could be read; that code
		// and message are passed on unchanged.
		if (http.mErrorType > 0) {
			pageBean = new PhoneTypeByUaPageBean();
			pageBean.errortype = http.mErrorType;
			pageBean.msg = http.mErrorMsg;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				pageBean = new Gson().fromJson(strJson, PhoneTypeByUaPageBean.class);
			} catch (Exception e) {
			}
			// Reached when Gson threw, which the catch above swallows, or returned null, as it
			// does for an empty body.
			if (pageBean == null) {
				pageBean = new PhoneTypeByUaPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "操作失败！";
			}
		}
		return pageBean;
	}

	/**
	 * 搜索机型
	 * 
	 * @param ppid
	 *            品牌ID
	 * @param searchkey
	 *            关键字，可为 null
	 * @param p
	 *            页码
	 * @param pagesize
	 *            每页记录数
	 * @param total
	 *            上页取的总条数
	 */
	public PhoneTypeListPageBean SearchPhoneType(int ppid, String searchkey, int p, int pagesize, int total) {
		PhoneTypeListPageBean pageBean = null;
		StringBuilder sb = new StringBuilder();
		sb.append("ppid=").append(ppid);
		sb.append("&searchkey=").append(HttpUtil.UrlEncode(searchkey));
		sb.append("&p=").append(p);
		sb.append("&pagesize=").append(pagesize);
		sb.append("&total=").append(total);
		HttpUtil http = HttpUtil.get(context, PageUrl.SearchPhoneTypePage, sb.toString());
		if (http.mErrorType > 0) {
			pageBean = new PhoneTypeListPageBean();
			pageBean.errortype = http.mErrorType;
			pageBean.msg = http.mErrorMsg;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				pageBean = new Gson().fromJson(strJson, PhoneTypeListPageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new PhoneTypeListPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "获取数据失败！";
			}
		}
		return pageBean;
	}

	/**
	 * 取热门品牌并存入本地（PhoneTypeAdo）
	 */
	public void InitHotPhonePP() {
		HttpUtil http = HttpUtil.get(context, PageUrl.HotPhonePPPage, "");
		if (http.mErrorType > 0) {
			return;
		}
		String strJson = StreamUtil.getStreamString(http.mInStream);
		try {
			HotPhonePPPageBean pageBean = new Gson().fromJson(strJson, HotPhonePPPageBean.class);
			// Only a non-empty list replaces the cache, so a failed, unparsable or empty reply
			// keeps the previously stored brands.
			if (pageBean != null && pageBean.list != null && pageBean.list.size() > 0) {
				new PhoneTypeAdo(context).insertHotPhonePP(pageBean.list);
			}
		} catch (Exception e) {
		}
	}
}
