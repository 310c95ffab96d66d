package com.solrano.sendtopic.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic written on the phone, kept in ArticleAdo until the server has it. topicBean.id is 0 for a
 * new topic and the topic's id when an existing topic is edited. Attachments go first to the
 * upload server; the server's answer is kept in each CFileM.
 */
public class Article {
	/** Queued for SendService. */
	public static final int STATE_QUEUED = 1;
	/** SendService is sending it. */
	public static final int STATE_SENDING = 2;
	/** The server has it. */
	public static final int STATE_SENT = 3;
	/** Failed or stopped; msg says why. Resent from the outbox. */
	public static final int STATE_FAILED = 4;

	/** The row id in ArticleAdo (0 until saved). */
	public int localid;
	public int userid;
	public int forumid;
	public int state;
	/** Per cent of the upload done. */
	public int progress;
	public String msg = "";
	public TopicBean topicBean = new TopicBean();
	public List<CFileM> adjunctList = new ArrayList<CFileM>();

	public Article(int userid, int forumid, String title, int cid) {
		this.userid = userid;
		this.forumid = forumid;
		topicBean.title = title;
		topicBean.cid = cid;
	}

	public void setArticleState(int state) {
		this.state = state;
	}

	/** The topic itself. */
	public static class TopicBean {
		public int id;
		public int cid;
		public String title = "";
		public String content = "";
	}
}
