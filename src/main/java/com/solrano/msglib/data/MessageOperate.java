/*
 * Wraps the three message-server calls. Each goes through HttpUtil and then parse, so callers
 * always get a MessagePageBean and never null. A transport error is copied into the bean. A body
 * that Gson cannot turn into a bean becomes errortype 101 with a fixed message.
 */
package com.solrano.msglib.data;

import android.content.Context;

import com.google.gson.Gson;
import com.solrano.common.net.http.HttpUtil;
import com.solrano.common.utils.StreamUtil;
import com.solrano.msglib.bean.MessagePageBean;

/**
 * Private-message server calls. The server acts for the signed-in user (HttpUtil sends the lxt).
 */
public class MessageOperate {
	public static final String URL_CONVERSATIONS = "http://msg.portal.example/msg/conversations.aspx";
	public static final String URL_LIST = "http://msg.portal.example/msg/list.aspx";
	public static final String URL_SEND = "http://msg.portal.example/msg/send.aspx";

	private Context context;

	public MessageOperate(Context _context) {
		this.context = _context;
	}

	/** The signed-in user's conversations, newest first. */
	public MessagePageBean GetConversations() {
		return parse(HttpUtil.get(context, URL_CONVERSATIONS, ""));
	}

	/** The messages between the signed-in user and userid, oldest first. */
	public MessagePageBean GetMessages(int userid) {
		return parse(HttpUtil.get(context, URL_LIST, "userid=" + userid));
	}

	/** Sends content to userid. */
	public MessagePageBean SendMessage(int userid, String content) {
		StringBuilder sb = new StringBuilder();
		sb.append("userid=").append(userid);
		// Only content is URL-encoded; userid is an int and needs no encoding.
		sb.append("&content=").append(HttpUtil.UrlEncode(content));
		return parse(HttpUtil.post(context, URL_SEND, sb.toString()));
	}

	private MessagePageBean parse(HttpUtil http) {
		MessagePageBean pageBean = null;
		// A transport error skips reading the stream, and errortype and msg are copied from
		// HttpUtil.
		if (http.mErrorType > 0) {
			pageBean = new MessagePageBean();
			pageBean.errortype = http.mErrorType;
			pageBean.msg = http.mErrorMsg;
			return pageBean;
		}
		String strJson = StreamUtil.getStreamString(http.mInStream);
		try {
			pageBean = new Gson().fromJson(strJson, MessagePageBean.class);
		} catch (Exception e) {
		}
		// Reached when Gson threw or returned null (an empty body gives null), so both cases end
		// in the same errortype 101 reply.
		if (pageBean == null) {
			pageBean = new MessagePageBean();
			pageBean.errortype = 101;
			pageBean.msg = "获取数据失败！";
		}
		return pageBean;
	}
}
