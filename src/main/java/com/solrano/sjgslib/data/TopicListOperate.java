/*
 * Fetches paged topic lists from a set of HTTP endpoints and returns each result as a
 * TopicListPageBean, which is never null. Every public method builds a query string from its
 * arguments, issues one GET through HttpUtil, reads the body as a string and parses it with Gson.
 * Network failures, parse failures and successes all come back in the same bean type, and callers
 * tell them apart by errortype and msg. Only GetTopicListByForum also touches TopicCacheAdo, which
 * stores and restores its first page per forum. The sclub region and forum variants share one
 * private request builder.
 */
package com.solrano.sjgslib.data;

import android.content.Context;

import com.google.gson.Gson;
import com.solrano.common.net.http.HttpUtil;
import com.solrano.common.utils.StreamUtil;
import com.solrano.sjgslib.bean.TopicBean;
import com.solrano.sjgslib.cache.TopicCacheAdo;
import com.solrano.sjgslib.pagebean.TopicListPageBean;

import java.util.List;

public class TopicListOperate {
	/**
	 * Android context set once in the constructor, passed to every HttpUtil.get call and used to
	 * open the topic cache; no method here changes it.
	 */
	private Context context;

    public TopicListOperate(Context _context)
    {
    	context = _context;
    }


    /**
     * 获取资源帖子列表
     */
    public TopicListPageBean GetResourcesTopicList(int userid, int p, int pagesize, int total) {
        // The query is built in a fixed key order with no leading '?'; for userid=5, p=2,
        // pagesize=20, total=0 it becomes "uid=5&p=2&pagesize=20&total=0".
        StringBuilder sb = new StringBuilder();
        sb.append("uid=").append(userid).append("&p=").append(p).append("&pagesize=").append(pagesize).append("&total=").append(total);
        HttpUtil http = HttpUtil.get(context, "http://api.example/resourcetopiclist.aspx", sb.toString());
        // Any positive mErrorType from HttpUtil ends the call early, without touching the stream.
        // The returned bean carries HttpUtil's own code and message, so callers can tell transport
        // errors from the 101 parse failure below.
        if (http.mErrorType > 0) {
            TopicListPageBean pageNull = new TopicListPageBean();
            pageNull.msg = http.mErrorMsg;
            pageNull.errortype = http.mErrorType;
            return pageNull;
        }
        // The whole response body is read into memory before parsing, because Gson here works on
        // the complete JSON string.
        String strJson = StreamUtil.getStreamString(http.mInStream);
        TopicListPageBean pageBean = null;
        // The empty catch means malformed JSON leaves pageBean null rather than throwing, and that
        // null is what selects the failure bean below.
        try {
            pageBean = new Gson().fromJson(strJson, TopicListPageBean.class);
        }
        catch (Exception ex) {
        }
        // Replacing null with a bean carrying errortype 101 and a fixed message is the contract
        // that lets callers skip null checks; every method in this class ends the same way.
        if (pageBean == null) {
            pageBean = new TopicListPageBean();
            pageBean.errortype = 101;
            pageBean.msg = "获取数据失败！";
        }

        return pageBean;
    }
    
    /**
     * 获取主题列表，第一页的结果写入缓存，取不到时从缓存读取
     */
    public TopicListPageBean GetTopicListByForum(int forumid, int orders, int p, int pagesize, int total) {
        StringBuilder sb = new StringBuilder();
        // Same parameter layout as the resource list, but keyed by forumid and the orders value in
        // place of uid.
        sb.append("forumid=").append(forumid).append("&orders=").append(orders).append("&p=").append(p).append("&pagesize=").append(pagesize).append("&total=").append(total);
        HttpUtil http = HttpUtil.get(context, "http://api.example/bbs_listbymodel.aspx", sb.toString());
        // Page 1 is deliberately not returned early on a network error, so that control reaches
        // the cache fallback below. Later pages return the error bean just as the other methods
        // do.
        if (http.mErrorType > 0 && p != 1) {
            TopicListPageBean pageNull = new TopicListPageBean();
            pageNull.msg = http.mErrorMsg;
            pageNull.errortype = http.mErrorType;
            return pageNull;
        }
        // On page 1 this runs even when the request reported an error, and the parse result then
        // decides which cache branch is taken.
        String strJson = StreamUtil.getStreamString(http.mInStream);
        TopicListPageBean pageBean = null;
        try {
            pageBean = new Gson().fromJson(strJson, TopicListPageBean.class);
        }
        catch (Exception ex) {
        }

        // Only the first page interacts with the cache, under the fixed first key 1 and the given
        // forumid. A non-empty parsed list is written through. An empty, missing or unparseable
        // list is replaced by the cached one when that exists. For forumid=7 with the network
        // down, a previously stored page is read back from (1, 7).
        if(p == 1)
        {
	        // Any exception from opening, writing or reading the cache is swallowed. pageBean then
	        // keeps whatever the parse produced, possibly null, which the final check turns into
	        // the 101 failure bean.
	        try
	        {
				TopicCacheAdo cacheAdo=new TopicCacheAdo(context);
				// The size check keeps an empty server page from overwriting a useful cached page
				// with nothing.
				if(pageBean != null && pageBean.topiclist != null && pageBean.topiclist.size() > 0)
					cacheAdo.insertTopicList(1,forumid, pageBean.topiclist);
				else
				{
					// Reached both when the network or parse failed and when the server returned
					// an empty list, so a real but empty first page is also swapped for cached
					// data if any exists.
					List<TopicBean> cachelist=cacheAdo.getTopicList(1,forumid);
					if(cachelist != null && cachelist.size() > 0)
					{
						// A brand-new bean is built, so fields other than topiclist that the
						// server may have sent are dropped. errortype 0 with a distinct message
						// marks the data as cached while letting callers treat it as a success.
						pageBean = new TopicListPageBean();
						pageBean.errortype = 0;
	            		pageBean.msg = "从缓存获取数据！";
						pageBean.topiclist = cachelist;
					}
				}
	        }
	        catch (Exception ex) {
	        }
        }
        
        // Reached only when parsing failed and no usable cached list was found, or when the cache
        // threw before replacing the bean.
        if (pageBean == null) {
            pageBean = new TopicListPageBean();
            pageBean.errortype = 101;
            pageBean.msg = "获取数据失败！";
        }
        return pageBean;
    }

    /**
     * 按 bible 分类获取帖子列表
     */
    public TopicListPageBean GetTopicListByBible(int pid, int forumid,int p, int pagesize, int total) {
        StringBuilder sb = new StringBuilder();
        // Besides paging, the request carries pid and forumid; they are sent as given, with no
        // range checks.
        sb.append("pid=").append(pid).append("&forumid=").append(forumid).append("&p=").append(p).append("&pagesize=").append(pagesize).append("&total=").append(total);
        HttpUtil http = HttpUtil.get(context, "http://api.example/bbs_listbybible.aspx", sb.toString());
        if (http.mErrorType > 0) {
            TopicListPageBean pageNull = new TopicListPageBean();
            pageNull.msg = http.mErrorMsg;
            pageNull.errortype = http.mErrorType;
            return pageNull;
        }
        String strJson = StreamUtil.getStreamString(http.mInStream);
        TopicListPageBean pageBean = null;
        try {
            pageBean = new Gson().fromJson(strJson, TopicListPageBean.class);
        }
        catch (Exception ex) {
        }
        if (pageBean == null) {
            pageBean = new TopicListPageBean();
            pageBean.errortype = 101;
            pageBean.msg = "获取数据失败！";
        }

        return pageBean;
    }


    /**
     * 按积分获取帖子列表
     */
    public TopicListPageBean GetTopicListByScore(int pid, int forumid,int p, int pagesize, int total) {
        StringBuilder sb = new StringBuilder();
        // Same pid/forumid/paging layout as the bible request; only the endpoint differs.
        sb.append("pid=").append(pid).append("&forumid=").append(forumid).append("&p=").append(p).append("&pagesize=").append(pagesize).append("&total=").append(total);
        HttpUtil http = HttpUtil.get(context, "http://api.example/bbs_listbyscore.aspx", sb.toString());
        if (http.mErrorType > 0) {
            TopicListPageBean pageNull = new TopicListPageBean();
            pageNull.msg = http.mErrorMsg;
            pageNull.errortype = http.mErrorType;
            return pageNull;
        }
        String strJson = StreamUtil.getStreamString(http.mInStream);
        TopicListPageBean pageBean = null;
        try {
            pageBean = new Gson().fromJson(strJson, TopicListPageBean.class);
        }
        catch (Exception ex) {
        }
        if (pageBean == null) {
            pageBean = new TopicListPageBean();
            pageBean.errortype = 101;
            pageBean.msg = "获取数据失败！";
        }

        return pageBean;
    }

    /**
     * 按软件分类获取帖子列表
     */
    public TopicListPageBean GetTopicListBySoft(int pid, int forumid,int type,int classid,int p, int pagesize, int total) {
        StringBuilder sb = new StringBuilder();
        // Adds type and classid between forumid and the paging fields. All values are ints, so
        // none needs URL encoding.
        sb.append("pid=").append(pid).append("&forumid=").append(forumid).append("&type=").append(type).append("&classid=").append(classid).append("&p=").append(p).append("&pagesize=").append(pagesize).append("&total=").append(total);
        HttpUtil http = HttpUtil.get(context, "http://api.example/bbs_listbysoft.aspx", sb.toString());
        if (http.mErrorType > 0) {
            TopicListPageBean pageNull = new TopicListPageBean();
            pageNull.msg = http.mErrorMsg;
            pageNull.errortype = http.mErrorType;
            return pageNull;
        }
        String strJson = StreamUtil.getStreamString(http.mInStream);
        TopicListPageBean pageBean = null;
        try {
            pageBean = new Gson().fromJson(strJson, TopicListPageBean.class);
        }
        catch (Exception ex) {
        }
        if (pageBean == null) {
            pageBean = new TopicListPageBean();
            pageBean.errortype = 101;
            pageBean.msg = "获取数据失败！";
        }

        return pageBean;
    }

    /**
     * 按类型获取帖子列表
     */
    public TopicListPageBean GetTopicListByType(int pid, int forumid, int type, int p, int pagesize, int total) {
        StringBuilder sb = new StringBuilder();
        // Like the soft request without classid: pid, forumid and type, then the paging fields.
        sb.append("pid=").append(pid).append("&forumid=").append(forumid).append("&type=").append(type).append("&p=").append(p).append("&pagesize=").append(pagesize).append("&total=").append(total);
        HttpUtil http = HttpUtil.get(context, "http://api.example/bbs_listbytype.aspx", sb.toString());
        if (http.mErrorType > 0) {
            TopicListPageBean pageNull = new TopicListPageBean();
            pageNull.msg = http.mErrorMsg;
            pageNull.errortype = http.mErrorType;
            return pageNull;
        }
        String strJson = StreamUtil.getStreamString(http.mInStream);
        TopicListPageBean pageBean = null;
        try {
            pageBean = new Gson().fromJson(strJson, TopicListPageBean.class);
        }
        catch (Exception ex) {
        }
        if (pageBean == null) {
            pageBean = new TopicListPageBean();
            pageBean.errortype = 101;
            pageBean.msg = "获取数据失败！";
        }

        return pageBean;
    }

    /**
     * 获取用户的帖子
     */
    public TopicListPageBean GetTopicListByUser(int userid, int type,int flag, int p, int pagesize, int total) {
        StringBuilder sb = new StringBuilder();
        // Keyed by the user id, plus flag and type. The key order on the wire is flag before type,
        // the reverse of the parameter order.
        sb.append("uid=").append(userid).append("&flag=").append(flag).append("&type=").append(type).append("&p=").append(p).append("&pagesize=").append(pagesize).append("&total=").append(total);
        HttpUtil http = HttpUtil.get(context, "http://api.example/bbs_listmy.aspx", sb.toString());
        if (http.mErrorType > 0) {
            TopicListPageBean pageNull = new TopicListPageBean();
            pageNull.msg = http.mErrorMsg;
            pageNull.errortype = http.mErrorType;
            return pageNull;
        }
        String strJson = StreamUtil.getStreamString(http.mInStream);
        TopicListPageBean pageBean = null;
        try {
            pageBean = new Gson().fromJson(strJson, TopicListPageBean.class);
        }
        catch (Exception ex) {
        }
        if (pageBean == null) {
            pageBean = new TopicListPageBean();
            pageBean.errortype = 101;
            pageBean.msg = "获取数据失败！";
        }

        return pageBean;
    }

    /**
     * 搜索帖
     */
    public TopicListPageBean GetTopicListBySreach(int pid, int forumid,String keyword,int p, int pagesize, int total) {
        StringBuilder sb = new StringBuilder();
        // keyword is the only free-text value, so it is the only one passed through
        // HttpUtil.UrlEncode; encoding keeps characters like '&' or spaces from breaking the
        // query.
        sb.append("pid=").append(pid).append("&forumid=").append(forumid).append("&keyword=").append(HttpUtil.UrlEncode(keyword)).append("&p=").append(p).append("&pagesize=").append(pagesize).append("&total=").append(total);
        HttpUtil http = HttpUtil.get(context, "http://api.example/bbs_listbysreach.aspx", sb.toString());
        if (http.mErrorType > 0) {
            TopicListPageBean pageNull = new TopicListPageBean();
            pageNull.msg = http.mErrorMsg;
            pageNull.errortype = http.mErrorType;
            return pageNull;
        }
        String strJson = StreamUtil.getStreamString(http.mInStream);
        TopicListPageBean pageBean = null;
        try {
            pageBean = new Gson().fromJson(strJson, TopicListPageBean.class);
        }
        catch (Exception ex) {
        }
        if (pageBean == null) {
            pageBean = new TopicListPageBean();
            pageBean.errortype = 101;
            pageBean.msg = "获取数据失败！";
        }

        return pageBean;
    }

    /**
     * 获取专题列表
     */
    public TopicListPageBean GetTopicListByZt(int ztid,int p, int pagesize, int total) {
        StringBuilder sb = new StringBuilder();
        sb.append("ztid=").append(ztid).append("&p=").append(p).append("&pagesize=").append(pagesize).append("&total=").append(total);
        // Only the ztid and paging values are sent.
        HttpUtil http = HttpUtil.get(context, "http://api.example/bbs_listbyzt.aspx", sb.toString());
        if (http.mErrorType > 0) {
            TopicListPageBean pageNull = new TopicListPageBean();
            pageNull.msg = http.mErrorMsg;
            pageNull.errortype = http.mErrorType;
            return pageNull;
        }
        String strJson = StreamUtil.getStreamString(http.mInStream);
        TopicListPageBean pageBean = null;
        try {
            pageBean = new Gson().fromJson(strJson, TopicListPageBean.class);
        }
        catch (Exception ex) {
        }
        if (pageBean == null) {
            pageBean = new TopicListPageBean();
            pageBean.errortype = 101;
            pageBean.msg = "获取数据失败！";
        }

        return pageBean;
    }
    
    /**
     * 获取 sclub 帖子列表
     */
    private TopicListPageBean GetSclubTopicList(int forumid, int orders,String province,String city,String district,String lng,String lat,
    		int cid,int cateid, int p, int pagesize, int total) {
    	
        StringBuilder sb = new StringBuilder();
        // province, city and district are URL-encoded because they may hold non-ASCII text. lng
        // and lat are appended exactly as the caller supplies them, so they must already be
        // query-safe strings.
        sb.append("forumid=").append(forumid).append("&orders=").append(orders).append("&province=").append(HttpUtil.UrlEncode(province))
        .append("&city=").append(HttpUtil.UrlEncode(city)).append("&district=").append(HttpUtil.UrlEncode(district))
        .append("&cid=").append(cid).append("&cateid=").append(cateid).append("&lng=").append(lng)
        .append("&lat=").append(lat).append("&p=").append(p).append("&pagesize=").append(pagesize).append("&total=").append(total);
        HttpUtil http = HttpUtil.get(context, "http://api.example/sclub_listbymodel.aspx", sb.toString());
        if (http.mErrorType > 0) {
            TopicListPageBean pageNull = new TopicListPageBean();
            pageNull.msg = http.mErrorMsg;
            pageNull.errortype = http.mErrorType;
            return pageNull;
        }
        String strJson = StreamUtil.getStreamString(http.mInStream);
        TopicListPageBean pageBean = null;
        try {
            pageBean = new Gson().fromJson(strJson, TopicListPageBean.class);
        }
        catch (Exception ex) {
        }
        if (pageBean == null) {
            pageBean = new TopicListPageBean();
            pageBean.errortype = 101;
            pageBean.msg = "获取数据失败！";
        }

        return pageBean;
    }
    
    /**
     * 根据省市区县获取 sclub 帖子列表
     */
    public TopicListPageBean GetSclubTopicListByCid(String province,int orders,String city,String district,String lng,String lat,
    		int cid,int cateid, int p, int pagesize, int total) {
    	// Filters by region and category rather than forum, so forumid is fixed to 0. Note that
    	// province comes before orders in this method's own parameter list.
    	return GetSclubTopicList(0,orders,province,city,district,
    			lng,lat,cid,cateid, p, pagesize, total);
    }
    
    /**
     * 根据版块获取附近的 sclub 帖子列表
     */
    public TopicListPageBean GetSclubTopicListNear(int forumid,int orders,String lng,String lat,int p, int pagesize, int total) {
    	// Filters by forum and coordinates only, so the three region strings are sent empty and
    	// cid and cateid as 0.
    	return GetSclubTopicList(forumid,orders,"","","",
    			lng,lat,0,0, p, pagesize, total);
    }
    
    /**
     * 根据定位获取附近的 sclub 帖子列表
     */
    public TopicListPageBean GetSclubTopicListNear(String lng,String lat,int p, int pagesize, int total,int refresh) {
        // This overload is told apart from the forum-based one by its parameter list. It sends
        // only coordinates, paging and the refresh value, which no other request here carries.
        StringBuilder sb = new StringBuilder();
        sb.append("lng=").append(lng).append("&lat=").append(lat).append("&p=").append(p).append("&pagesize=").append(pagesize)
        .append("&total=").append(total).append("&refresh=").append(refresh);
        // Uses the same error, parse and failure-bean handling as the other requests, without any
        // cache fallback.
        HttpUtil http = HttpUtil.get(context, "http://api.example/sclub_searchnear.aspx", sb.toString());
        if (http.mErrorType > 0) {
            TopicListPageBean pageNull = new TopicListPageBean();
            pageNull.msg = http.mErrorMsg;
            pageNull.errortype = http.mErrorType;
            return pageNull;
        }
        String strJson = StreamUtil.getStreamString(http.mInStream);
        TopicListPageBean pageBean = null;
        try {
            pageBean = new Gson().fromJson(strJson, TopicListPageBean.class);
        }
        catch (Exception ex) {
        }
        if (pageBean == null) {
            pageBean = new TopicListPageBean();
            pageBean.errortype = 101;
            pageBean.msg = "获取数据失败！";
        }

        return pageBean;
    }
    
    /**
     * 获取我的 sclub 帖子
     */
    public TopicListPageBean GetSclubTopicListMy(int userid,int cid,String lng,String lat,int p, int pagesize, int total) {
        StringBuilder sb = new StringBuilder();
        // Combines the user id, cid and the raw lng and lat strings with the usual paging fields.
        sb.append("uid=").append(userid).append("&cid=").append(cid).append("&lng=").append(lng).append("&lat=").append(lat).append("&p=").append(p).append("&pagesize=").append(pagesize)
        .append("&total=").append(total);
        HttpUtil http = HttpUtil.get(context, "http://api.example/sclub_listmy.aspx", sb.toString());
        if (http.mErrorType > 0) {
            TopicListPageBean pageNull = new TopicListPageBean();
            pageNull.msg = http.mErrorMsg;
            pageNull.errortype = http.mErrorType;
            return pageNull;
        }
        String strJson = StreamUtil.getStreamString(http.mInStream);
        TopicListPageBean pageBean = null;
        try {
            pageBean = new Gson().fromJson(strJson, TopicListPageBean.class);
        }
        catch (Exception ex) {
        }
        if (pageBean == null) {
            pageBean = new TopicListPageBean();
            pageBean.errortype = 101;
            pageBean.msg = "获取数据失败！";
        }

        return pageBean;
    }
}
