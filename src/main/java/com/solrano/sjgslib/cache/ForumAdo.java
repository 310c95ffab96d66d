/*
 * Keeps the visit history of forums in t_visitforum. The database handle comes from
 * CacheDBHelper.getDatabase when the object is built and is used for the object's lifetime. A
 * replace insert on the unique forumid, together with a read ordered by _id descending, puts
 * revisited forums first.
 */
package com.solrano.sjgslib.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrano.sjgslib.bean.ForumBean;

import java.util.ArrayList;
import java.util.List;

/** 访问过的论坛记录 */
public class ForumAdo {
	private SQLiteDatabase db;

	public ForumAdo(Context context) {
		db = CacheDBHelper.getDatabase(context);
	}

	/** 插入或更新一条访问记录（按 forumid），它成为最新的一条 */
	public boolean insertVisitRecord(ForumBean bean) {
		ContentValues cv = new ContentValues();
		cv.put("forumid", bean.forumid);
		cv.put("forumname", bean.forumname);
		cv.put("online", bean.online);
		cv.put("topiccount", bean.topiccount);
		// With CONFLICT_REPLACE a repeated forumid deletes the old row and inserts a new one with
		// a new autoincrement _id. Example: forum 7 has _id 1 and forum 9 has _id 2; visiting 7
		// again gives it _id 3, so the list reads 7, 9. The call returns false only when the
		// insert gives -1.
		return db.insertWithOnConflict("t_visitforum", null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	/** 所有访问记录，最新的在前；没有记录时为空列表 */
	public List<ForumBean> getAllVisitRecord() {
		List<ForumBean> list = new ArrayList<ForumBean>();
		// The getInt and getString indexes below follow this select's column order.
		Cursor c = db.rawQuery("select forumid, forumname, online, topiccount from t_visitforum order by _id desc", null);
		try {
			while (c.moveToNext()) {
				ForumBean bean = new ForumBean();
				bean.forumid = c.getInt(0);
				bean.forumname = c.getString(1);
				bean.online = c.getInt(2);
				bean.topiccount = c.getInt(3);
				list.add(bean);
			}
		} finally {
			// The cursor is closed in finally, even when reading a row throws.
			c.close();
		}
		return list;
	}

	/** 删除一条访问记录；forumid 为 0 时清空全部 */
	public void delVisitRecord(int forumid) {
		// 0 is taken as "all", so a forum whose id is 0 could not be deleted on its own.
		if (forumid == 0) {
			db.delete("t_visitforum", null, null);
		} else {
			db.delete("t_visitforum", "forumid=?", new String[] { String.valueOf(forumid) });
		}
	}
}
