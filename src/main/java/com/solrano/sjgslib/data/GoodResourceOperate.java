/*
 * Fetches resource listings, users, topics and page-layout elements from HTTP endpoints and
 * returns each result as a page bean that never comes back null. Six of the methods share one
 * path: build a query string, call HttpUtil.get with the stored Context, and then either copy a
 * transport error into a fresh bean or parse the body with Gson, falling back to errortype 101
 * when parsing yields nothing. GetResourcesPageElement adds a local cache through ResourceGoodAdo.
 * Fresh cached elements are returned without a request. A downloaded non-empty list is written
 * back to the cache. An unparseable reply falls back to whatever the cache holds.
 */
package com.solrano.sjgslib.data;

import android.content.Context;

import com.google.gson.Gson;
import com.solrano.common.net.http.HttpUtil;
import com.solrano.common.utils.StreamUtil;
import com.solrano.sjgslib.bean.ResourcePageElementBean;
import com.solrano.sjgslib.cache.ResourceGoodAdo;
import com.solrano.sjgslib.pagebean.ResourceGoodUserPageBean;
import com.solrano.sjgslib.pagebean.ResourceZtPageBean;
import com.solrano.sjgslib.pagebean.ResourcepagePageBean;
import com.solrano.sjgslib.pagebean.TopicListPageBean;

import java.util.List;

/**
 * 好资源数据操作
 * 
 */
public class GoodResourceOperate {
	/**
	 * Used both for HttpUtil.get and to open ResourceGoodAdo for the page-element cache.
	 */
	private Context context;

	public GoodResourceOperate(Context _context) {
		this.context = _context;
	}

	/**
	 * 取页面元素，缓存一小时内有效时直接用缓存
	 * 
	 * @return 页面元素，出错时带错误类型和信息
	 */
	public ResourcepagePageBean GetResourcesPageElement() {
		ResourcepagePageBean pageBean = null;

		// A new ADO is made on each call; the method reads the cache first and may write to it
		// after a download.
		ResourceGoodAdo ado = new ResourceGoodAdo(context);

		List<ResourcePageElementBean> elementlist = ado.getAllPageElement();

		// The cache counts as fresh only when it is non-empty and its first element's addtime is
		// later than one hour (3,600,000 ms) ago; only that first element is checked. Example: at
		// now = 10,000,000 ms the cutoff is 6,400,000, so addtime 7,000,000 is served from cache
		// and 6,000,000 triggers a request. This needs addtime in the same millisecond epoch as
		// System.currentTimeMillis.
		if (elementlist != null && elementlist.size() > 0
				&& elementlist.get(0).addtime > System.currentTimeMillis() - 1 * 60 * 60 * 1000) {
			pageBean = new ResourcepagePageBean();
			pageBean.elementlist = elementlist;
		} else {
			// Stale or empty cache: the request carries no query parameters.
			HttpUtil http = HttpUtil.get(context, "http://client.example/resourcepage.aspx", "");
			// On a transport error the error is returned without consulting the cache, even if
			// stale elements are stored.
			if (http.mErrorType > 0) {
				pageBean = new ResourcepagePageBean();
				pageBean.msg = http.mErrorMsg;
				pageBean.errortype = http.mErrorType;
			} else {
				String strJson = StreamUtil.getStreamString(http.mInStream);
				try {
					Gson g = new Gson();
					pageBean = g.fromJson(strJson, ResourcepagePageBean.class);
					// Only a non-empty downloaded list is written, so an empty reply leaves the
					// cache as it was. Because this sits inside the try, an exception from the
					// list or from insertPageElement is swallowed like a parse error, and pageBean
					// keeps its parsed value.
					if (pageBean != null && pageBean.elementlist.size() > 0) {
						ado.insertPageElement(pageBean.elementlist);
					}
				} catch (Exception e) {
				}
				// When parsing produced nothing, the cache is read again and returned as is, with
				// no errortype set, so the caller gets whatever elements are stored, stale or
				// empty, rather than an error.
				if (pageBean == null) {
					elementlist = ado.getAllPageElement();
					pageBean = new ResourcepagePageBean();
					pageBean.elementlist = elementlist;
				}
			}
		}
		return pageBean;
	}

	/**
	 * 取好资源数据
	 * 
	 * @param pid
	 *            父话题ID
	 * @param forumid
	 *            论坛栏目ID
	 * @param typeid
	 *            机型ID
	 * @param classid
	 *            专区ID
	 * @param ordertype
	 *            排序方式
	 * @param p
	 *            页码
	 * @param pagesize
	 *            每页记录数
	 * @param total
	 *            上页取的总条数
	 * @return 贴子列表，出错时带错误类型和信息
	 */
	public TopicListPageBean GetResourceGood(int pid, int forumid, int typeid, int classid, int ordertype, int p,
			int pagesize, int total) {
		TopicListPageBean pageBean = null;

		String paramStr = "";
		StringBuilder sb = new StringBuilder();
		// All eight filter and paging values are ints appended unencoded. Example: pid=1,
		// forumid=2, typeid=0, classid=0, ordertype=1, p=1, pagesize=20, total=0 gives
		// pid=1&forumid=2&typeid=0&classid=0&ordertype=1&p=1&pagesize=20&total=0.
		sb.append("pid=").append(pid);
		sb.append("&forumid=").append(forumid);
		sb.append("&typeid=").append(typeid);
		sb.append("&classid=").append(classid);
		sb.append("&ordertype=").append(ordertype);
		sb.append("&p=").append(p);
		sb.append("&pagesize=").append(pagesize);
		sb.append("&total=").append(total);

		paramStr = sb.toString();
		HttpUtil http = HttpUtil.get(context, "http://client.example/resourcegood.aspx", paramStr);
		// Transport error: HttpUtil's type and message are copied and the response stream is left
		// unread.
		if (http.mErrorType > 0) {
			pageBean = new TopicListPageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson g = new Gson();
				pageBean = g.fromJson(strJson, TopicListPageBean.class);
			} catch (Exception e) {
			}
			// A null here covers both a swallowed Gson exception and an empty body, and becomes
			// errortype 101.
			if (pageBean == null) {
				pageBean = new TopicListPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "获取数据失败！";
			}
		}

		return pageBean;
	}

	/**
	 * 取指定用户的好资源
	 * 
	 * @param uid
	 *            用户ID
	 * @param p
	 *            页码
	 * @param pagesize
	 *            每页记录数
	 * @param total
	 *            上页取的总条数
	 * @return 贴子列表，出错时带错误类型和信息
	 */
	public TopicListPageBean GetResourceGoodByUser(int uid, int p, int pagesize, int total) {
		TopicListPageBean pageBean = null;

		String paramStr = "";
		StringBuilder sb = new StringBuilder();
		// The same paging values as the other list calls, keyed by user id instead of category
		// filters.
		sb.append("uid=").append(uid);
		sb.append("&p=").append(p);
		sb.append("&pagesize=").append(pagesize);
		sb.append("&total=").append(total);

		paramStr = sb.toString();
		HttpUtil http = HttpUtil.get(context, "http://client.example/resourcegoodbyuser.aspx", paramStr);
		if (http.mErrorType > 0) {
			pageBean = new TopicListPageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson g = new Gson();
				pageBean = g.fromJson(strJson, TopicListPageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new TopicListPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "获取数据失败！";
			}
		}

		return pageBean;
	}

	/**
	 * 取好资源搜索结果
	 * 
	 * @param pid
	 *            父话题ID
	 * @param forumid
	 *            论坛栏目ID
	 * @param searchkey
	 *            搜索关键字
	 * @param typeid
	 *            机型ID
	 * @param p
	 *            页码
	 * @param pagesize
	 *            每页记录数
	 * @param total
	 *            上页取的总条数
	 * @return 贴子列表，出错时带错误类型和信息
	 */
	public TopicListPageBean GetResourceGoodSearch(int pid, int forumid, String searchkey, int typeid, int p,
			int pagesize, int total) {
		TopicListPageBean pageBean = null;

		String paramStr = "";
		StringBuilder sb = new StringBuilder();
		sb.append("pid=").append(pid);
		sb.append("&forumid=").append(forumid);
		// Only the keyword is URL-encoded, since it is the one free-text value in the query.
		sb.append("&searchkey=").append(HttpUtil.UrlEncode(searchkey));
		sb.append("&typeid=").append(typeid);
		sb.append("&p=").append(p);
		sb.append("&pagesize=").append(pagesize);
		sb.append("&total=").append(total);

		paramStr = sb.toString();
		HttpUtil http = HttpUtil.get(context, "http://client.example/resourcesearch.aspx", paramStr);
		if (http.mErrorType > 0) {
			pageBean = new TopicListPageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson g = new Gson();
				pageBean = g.fromJson(strJson, TopicListPageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new TopicListPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "获取数据失败！";
			}
		}

		return pageBean;
	}

	/**
	 * 取专题下的贴子列表
	 * 
	 * @param sid
	 *            专题ID
	 * @param p
	 *            页码
	 * @param pagesize
	 *            每页记录数
	 * @param total
	 *            上页取的总条数
	 * @return 贴子列表，出错时带错误类型和信息
	 */
	public TopicListPageBean GetResourceGoodByZt(int sid, int p, int pagesize, int total) {
		TopicListPageBean pageBean = null;

		String paramStr = "";
		StringBuilder sb = new StringBuilder();
		// The listing is keyed by sid alone, followed by the usual paging values.
		sb.append("sid=").append(sid);
		sb.append("&p=").append(p);
		sb.append("&pagesize=").append(pagesize);
		sb.append("&total=").append(total);

		paramStr = sb.toString();
		HttpUtil http = HttpUtil.get(context, "http://client.example/resourcegoodbyzt.aspx", paramStr);
		if (http.mErrorType > 0) {
			pageBean = new TopicListPageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson g = new Gson();
				pageBean = g.fromJson(strJson, TopicListPageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new TopicListPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "获取数据失败！";
			}
		}

		return pageBean;
	}

	/**
	 * 取好资源用户
	 * 
	 * @param type
	 *            类型
	 * @param p
	 *            页码
	 * @param pagesize
	 *            每页记录数
	 * @param total
	 *            上页取的总条数
	 * @return 用户列表，出错时带错误类型和信息
	 */
	public ResourceGoodUserPageBean GetResourceGoodUser(int type, int p, int pagesize, int total) {
		ResourceGoodUserPageBean pageBean = null;

		String paramStr = "";
		StringBuilder sb = new StringBuilder();
		// type is passed through unchanged to the endpoint.
		sb.append("type=").append(type);
		sb.append("&p=").append(p);
		sb.append("&pagesize=").append(pagesize);
		sb.append("&total=").append(total);

		paramStr = sb.toString();
		HttpUtil http = HttpUtil.get(context, "http://client.example/resourcegooduser.aspx", paramStr);
		if (http.mErrorType > 0) {
			pageBean = new ResourceGoodUserPageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson g = new Gson();
				pageBean = g.fromJson(strJson, ResourceGoodUserPageBean.class);
			} catch (Exception e) {
			}
			// The bean type differs from the topic lists, but the failure handling is the same 101
			// fallback.
			if (pageBean == null) {
				pageBean = new ResourceGoodUserPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "获取数据失败！";
			}
		}

		return pageBean;
	}

	/**
	 * 取专题
	 * 
	 * @param typeid
	 *            类型
	 * @param p
	 *            页码
	 * @param pagesize
	 *            每页记录数
	 * @param total
	 *            上页取的总条数
	 * @return 专题列表，出错时带错误类型和信息
	 */
	public ResourceZtPageBean GetResourceZt(int typeid, int p, int pagesize, int total) {
		ResourceZtPageBean pageBean = null;

		String paramStr = "";
		StringBuilder sb = new StringBuilder();
		// typeid leads the query, followed by the standard paging values.
		sb.append("typeid=").append(typeid);
		sb.append("&p=").append(p);
		sb.append("&pagesize=").append(pagesize);
		sb.append("&total=").append(total);

		paramStr = sb.toString();
		HttpUtil http = HttpUtil.get(context, "http://client.example/resourcezt.aspx", paramStr);
		if (http.mErrorType > 0) {
			pageBean = new ResourceZtPageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson g = new Gson();
				pageBean = g.fromJson(strJson, ResourceZtPageBean.class);
			} catch (Exception e) {
			}
			// An unparseable or empty reply becomes errortype 101, as in the other list calls.
			if (pageBean == null) {
				pageBean = new ResourceZtPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "获取数据失败！";
			}
		}

		return pageBean;
	}

}
