/*
 * Records a forum visit by copying the forum id, name, topic count and online count into a
 * ForumBean, which a ForumAdo built from the stored Context inserts; the insert's boolean result
 * is returned.
 */
package com.solrano.sjbj.db;

import android.content.Context;

import com.solrano.sjgslib.bean.ForumBean;
import com.solrano.sjgslib.cache.ForumAdo;

/**
 * 访问论坛
 */
public class VisitHistory {
	private  Context context = null;
	public VisitHistory(Context _context){
		context = _context;
	}
	
	/**
	 * 插入一条访问论坛记录
	 * @return
	 */
	public boolean addVisitForumLog(int forumid, String forumname, int topicnum, int online){
		ForumBean bean = new ForumBean();
		bean.forumid = forumid;
		bean.forumname = forumname;
		bean.online = online;
		bean.topiccount = topicnum;
		ForumAdo ado = new ForumAdo(context);
		return ado.insertVisitRecord(bean);
	}
}
