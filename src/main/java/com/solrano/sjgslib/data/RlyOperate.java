/*
 * Wraps the comment pages of the forum server: listing comments, loading the hidden floors of a
 * quote chain, posting a comment and scoring one. All four methods share one shape. They put the
 * arguments into a name=value query and call HttpUtil. They then either copy the transport error
 * into a new bean or parse the JSON body with Gson. A parse that throws or yields null becomes
 * errortype 101 with a message set by each method. WriteRly calls HttpUtil.post; the other three
 * call HttpUtil.get.
 */
package com.solrano.sjgslib.data;

import android.content.Context;

import com.google.gson.Gson;
import com.solrano.common.net.http.HttpUtil;
import com.solrano.common.utils.StreamUtil;
import com.solrano.sjgslib.pagebean.BasePageBean;
import com.solrano.sjgslib.pagebean.PageUrl;
import com.solrano.sjgslib.pagebean.RlyFloorPageBean;
import com.solrano.sjgslib.pagebean.TopicRlyListPageBean;
import com.solrano.sjgslib.pagebean.WriteRlyPageBean;

/**
 * 评论（回复）数据操作。每个方法都返回 page bean，不返回 null；errortype>0 为失败，msg 为原因。
 */
public class RlyOperate {
	private Context context;

	public RlyOperate(Context _context) {
		this.context = _context;
	}

	/**
	 * 取评论列表（楼中楼）
	 * 
	 * @param topicid
	 *            帖子ID
	 * @param orders
	 *            排序 1 默认（新的在前），2 另一种
	 * @param p
	 *            页码
	 * @param pagesize
	 *            每页记录数
	 * @param total
	 *            上页取的总条数
	 */
	public TopicRlyListPageBean GetRlyListNew(int topicid, int orders, int p, int pagesize, int total) {
		TopicRlyListPageBean pageBean = null;
		StringBuilder sb = new StringBuilder();
		sb.append("topicid=").append(topicid);
		sb.append("&orders=").append(orders);
		sb.append("&p=").append(p);
		sb.append("&pagesize=").append(pagesize);
		sb.append("&total=").append(total);
		HttpUtil http = HttpUtil.get(context, PageUrl.TopicRlyListNewPage, sb.toString());
		// An mErrorType above zero is a transport failure; its own code and message are kept
		// instead of 101.
		if (http.mErrorType > 0) {
			pageBean = new TopicRlyListPageBean();
			pageBean.errortype = http.mErrorType;
			pageBean.msg = http.mErrorMsg;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				pageBean = new Gson().fromJson(strJson, TopicRlyListPageBean.class);
			} catch (Exception e) {
			}
			// Gson exceptions are swallowed above, so a malformed body and an empty one both end
			// here with errortype 101.
			if (pageBean == null) {
				pageBean = new TopicRlyListPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "获取数据失败！";
			}
		}
		return pageBean;
	}

	/**
	 * 取一条评论引用链中隐藏的楼层
	 * 
	 * @param topicid
	 *            帖子ID
	 * @param rlyid
	 *            引用链最后一条（评论本身）的ID
	 */
	public RlyFloorPageBean GetMoreFloor(int topicid, int rlyid) {
		RlyFloorPageBean pageBean = null;
		StringBuilder sb = new StringBuilder();
		sb.append("topicid=").append(topicid);
		sb.append("&rlyid=").append(rlyid);
		// This call goes to TopicRlyListPage with topicid and rlyid, not to the
		// TopicRlyListNewPage address that GetRlyListNew uses.
		HttpUtil http = HttpUtil.get(context, PageUrl.TopicRlyListPage, sb.toString());
		if (http.mErrorType > 0) {
			pageBean = new RlyFloorPageBean();
			pageBean.errortype = http.mErrorType;
			pageBean.msg = http.mErrorMsg;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				pageBean = new Gson().fromJson(strJson, RlyFloorPageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new RlyFloorPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "获取数据失败！";
			}
		}
		return pageBean;
	}

	/**
	 * 发表评论
	 * 
	 * @param topicid
	 *            帖子ID
	 * @param refid
	 *            引用的评论ID，0 为不引用
	 * @param content
	 *            内容
	 * @param exid
	 *            附件ID
	 * @param prevpath
	 *            附件预览地址
	 * @param actpath
	 *            附件地址
	 * @param fileext
	 *            附件扩展名
	 * @param filesize
	 *            附件大小
	 * @return rlyid>0 为成功
	 */
	public WriteRlyPageBean WriteRly(int topicid, int refid, String content, String exid, String prevpath,
			String actpath, String fileext, String filesize) {
		WriteRlyPageBean pageBean = null;
		StringBuilder sb = new StringBuilder();
		sb.append("topicid=").append(topicid);
		sb.append("&refid=").append(refid);
		// Every text argument goes through UrlEncode, so an & or = typed into the content cannot
		// split the query into extra fields; the int arguments are appended as they are.
		sb.append("&content=").append(HttpUtil.UrlEncode(content));
		sb.append("&exid=").append(HttpUtil.UrlEncode(exid));
		sb.append("&prevpath=").append(HttpUtil.UrlEncode(prevpath));
		sb.append("&actpath=").append(HttpUtil.UrlEncode(actpath));
		sb.append("&fileext=").append(HttpUtil.UrlEncode(fileext));
		sb.append("&filesize=").append(HttpUtil.UrlEncode(filesize));
		HttpUtil http = HttpUtil.post(context, PageUrl.WriteRlyPage, sb.toString());
		if (http.mErrorType > 0) {
			pageBean = new WriteRlyPageBean();
			pageBean.errortype = http.mErrorType;
			pageBean.msg = http.mErrorMsg;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				pageBean = new Gson().fromJson(strJson, WriteRlyPageBean.class);
			} catch (Exception e) {
			}
			// A bean that did parse still has to pass the rlyid check: errortype 0 with rlyid 0 is
			// not a posted comment.
			if (pageBean == null) {
				pageBean = new WriteRlyPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "评论失败！";
			}
		}
		return pageBean;
	}

	/**
	 * 评论给分或设为最佳答案
	 * 
	 * @param rlyid
	 *            评论ID
	 * @param opflag
	 *            1 给分，2 设为最佳答案
	 * @param topicid
	 *            帖子ID
	 * @param score
	 *            分数
	 */
	public BasePageBean RlyGiveScoreApp(int rlyid, int opflag, int topicid, int score) {
		BasePageBean pageBean = null;
		StringBuilder sb = new StringBuilder();
		sb.append("rlyid=").append(rlyid);
		// opflag is sent under the name op. For example, opflag 2 with score 0 gives the query
		// rlyid=…&op=2&topicid=…&score=0.
		sb.append("&op=").append(opflag);
		sb.append("&topicid=").append(topicid);
		sb.append("&score=").append(score);
		HttpUtil http = HttpUtil.get(context, PageUrl.RlyGiveScorePage, sb.toString());
		if (http.mErrorType > 0) {
			pageBean = new BasePageBean();
			pageBean.errortype = http.mErrorType;
			pageBean.msg = http.mErrorMsg;
		} else {
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				pageBean = new Gson().fromJson(strJson, BasePageBean.class);
			} catch (Exception e) {
			}
			// A failed parse here gets the generic 操作失败！ message, the same one PhoneTypeByUa uses.
			if (pageBean == null) {
				pageBean = new BasePageBean();
				pageBean.errortype = 101;
				pageBean.msg = "操作失败！";
			}
		}
		return pageBean;
	}
}
