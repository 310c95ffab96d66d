/*
 * Wraps several forum and club HTTP queries, plus a location upload, as synchronous calls that
 * each return a page bean. Every method takes the same path: it builds a query string from its
 * arguments and calls HttpUtil.get with the stored Context and a fixed endpoint. If the request
 * fails, it copies the transport error into a fresh bean; otherwise it reads the response stream
 * as text and lets Gson map it onto the bean type. A body that Gson cannot map, or maps to null,
 * becomes errortype 101 with a fixed message, so callers never receive null and must check
 * errortype before using the data.
 */
package com.solrano.sjgslib.data;

import android.content.Context;

import com.google.gson.Gson;
import com.solrano.common.net.http.HttpUtil;
import com.solrano.common.utils.StreamUtil;
import com.solrano.sjgslib.pagebean.BasePageBean;
import com.solrano.sjgslib.pagebean.ClubListPageBean;
import com.solrano.sjgslib.pagebean.ForumByUaPageBean;
import com.solrano.sjgslib.pagebean.ForumListPageBean;

/**
 * 论坛数据操作
 * 
 */
public class ForumOperate {
	/**
	 * Context handed to HttpUtil.get on every request; it is set once in the constructor and never
	 * replaced.
	 */
	private Context context;

	public ForumOperate(Context _context) {
		this.context = _context;
	}

	/**
	 * 论坛搜索
	 * 
	 * @param ppid
	 *            父话题ID
	 * @param searchkey
	 *            搜索关键字
	 * @param p
	 *            页码
	 * @param pagesize
	 *            每页记录数
	 * @param total
	 *            上页取的总条数
	 * @return 论坛列表，出错时带错误类型和信息
	 */
	public ForumListPageBean SearchForum(int ppid, String searchkey, int p, int pagesize, int total) {
		// Stays null until one of the branches below fills it, which is how the check after
		// parsing detects that nothing usable came back.
		ForumListPageBean pageBean = null;

		String paramStr = "";
		StringBuilder sb = new StringBuilder();
		sb.append("ppid=").append(ppid);
		// Only the free-text keyword is URL-encoded; the int fields need no escaping. Example:
		// ppid=3, p=2, pagesize=20, total=40 gives
		// ppid=3&searchkey=<encoded>&p=2&pagesize=20&total=40.
		sb.append("&searchkey=").append(HttpUtil.UrlEncode(searchkey));
		sb.append("&p=").append(p);
		sb.append("&pagesize=").append(pagesize);
		sb.append("&total=").append(total);

		paramStr = sb.toString();
		HttpUtil http = HttpUtil.get(context, "http://client.example/searchforum.aspx", paramStr);
		// A positive mErrorType means the request itself failed, so the stream is not read and the
		// bean carries HttpUtil's type and message unchanged.
		if (http.mErrorType > 0) {
			pageBean = new ForumListPageBean();
			pageBean.errortype = http.mErrorType;
			pageBean.msg = http.mErrorMsg;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			// Parse exceptions are swallowed here; the null check below turns both malformed JSON
			// and an empty body, for which Gson returns null, into the same 101 result.
			try {
				Gson g = new Gson();
				pageBean = g.fromJson(strJson, ForumListPageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new ForumListPageBean();
				// 101 is the code this class uses for a reply that arrived but could not be mapped
				// onto the bean.
				pageBean.errortype = 101;
				pageBean.msg = "操作失败！";
			}
		}

		return pageBean;
	}

	/**
	 * 取Top50论坛
	 * 
	 * @param p
	 *            页码
	 * @param pagesize
	 *            每页记录数
	 * @param total
	 *            上页取的总条数
	 * @return 论坛列表，出错时带错误类型和信息
	 */
	public ForumListPageBean Top50Forum(int p, int pagesize, int total) {
		ForumListPageBean pageBean = null;

		String paramStr = "";
		StringBuilder sb = new StringBuilder();
		// Same request-and-parse path as SearchForum, but every value is an int, so nothing needs
		// encoding.
		sb.append("p=").append(p);
		sb.append("&pagesize=").append(pagesize);
		sb.append("&total=").append(total);

		paramStr = sb.toString();
		HttpUtil http = HttpUtil.get(context, "http://client.example/topforum.aspx", paramStr);
		if (http.mErrorType > 0) {
			pageBean = new ForumListPageBean();
			pageBean.errortype = http.mErrorType;
			pageBean.msg = http.mErrorMsg;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson g = new Gson();
				pageBean = g.fromJson(strJson, ForumListPageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new ForumListPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "操作失败！";
			}
		}

		return pageBean;
	}

	/**
	 * 匹配论坛
	 * 
	 * @param uid
	 *            用户ID
	 * @param ua
	 *            手机UA
	 * @return 匹配结果，出错时带错误类型和信息
	 */
	public ForumByUaPageBean PhoneTypeByUa(int uid, String ua) {
		ForumByUaPageBean pageBean = null;

		String paramStr = "";
		StringBuilder sb = new StringBuilder();
		sb.append("uid=").append(uid);
		// The UA string is URL-encoded because it can contain spaces, slashes and parentheses that
		// would otherwise break the query string.
		sb.append("&ua=").append(HttpUtil.UrlEncode(ua));

		paramStr = sb.toString();
		HttpUtil http = HttpUtil.get(context, "http://client.example/forumbyua.aspx", paramStr);
		if (http.mErrorType > 0) {
			pageBean = new ForumByUaPageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson g = new Gson();
				pageBean = g.fromJson(strJson, ForumByUaPageBean.class);
			} catch (Exception e) {
			}

			// The fallback keeps errortype 101 but uses its own message in place of the generic
			// one.
			if (pageBean == null) {
				pageBean = new ForumByUaPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "匹配机型数据失败！";
			}
		}

		return pageBean;
	}

	/**
	 * 按城市名获取乐城
	 * 
	 * @param clubName
	 *            城市名
	 * @return 乐城列表，出错时带错误类型和信息
	 */
	public ClubListPageBean ClubListByName(String clubName) {
		ClubListPageBean pageBean = null;

		String paramStr = "";
		StringBuilder sb = new StringBuilder();
		// The city name is URL-encoded since it may hold non-ASCII characters.
		sb.append("clubname=").append(HttpUtil.UrlEncode(clubName));

		paramStr = sb.toString();
		HttpUtil http = HttpUtil.get(context, "http://client.example/searchclub.aspx", paramStr);
		if (http.mErrorType > 0) {
			pageBean = new ClubListPageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson g = new Gson();
				pageBean = g.fromJson(strJson, ClubListPageBean.class);
			} catch (Exception e) {
			}
			// A null parse result is reported with a not-found style message rather than a generic
			// failure, while errortype stays 101.
			if (pageBean == null) {
				pageBean = new ClubListPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "没有搜索到相应的城市！";
			}
		}

		return pageBean;
	}

	/**
	 * 上传用户定位信息
	 * 
	 * @return 上传结果，出错时带错误类型和信息
	 */
	public BasePageBean RecordUserLoaction(String province, String city,
			String district, String lng, String lat) {
		BasePageBean pageBean = null;

		String paramStr = "";
		StringBuilder sb = new StringBuilder();
		// Province, city and district are URL-encoded; lng and lat are appended as given, so
		// callers must pass them already in a URL-safe form.
		sb.append("&province=").append(HttpUtil.UrlEncode(province));
		sb.append("&city=").append(HttpUtil.UrlEncode(city));
		sb.append("&district=").append(HttpUtil.UrlEncode(district));
		sb.append("&lng=").append(lng);
		sb.append("&lat=").append(lat);

		paramStr = sb.toString();
		HttpUtil http = HttpUtil.get(context, "http://client.example/sclublocationlog.aspx", paramStr);
		if (http.mErrorType > 0) {
			pageBean = new BasePageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson g = new Gson();
				// Only the base bean type is parsed, so the caller learns just errortype and msg
				// from the server's reply.
				pageBean = g.fromJson(strJson, BasePageBean.class);
			} catch (Exception e) {
			}

			if (pageBean == null) {
				pageBean = new BasePageBean();
				pageBean.errortype = 101;
				pageBean.msg = "操作失败！";
			}
		}

		return pageBean;
	}

}
