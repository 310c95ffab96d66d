/*
 * Stores post lists as Gson JSON in t_topiclist, keyed by type and forumid, and records in
 * t_topicvote which posts a user has voted on. A list read returns null when no row matches. A
 * vote check only asks whether any row exists for that user and post.
 */
package com.solrano.sjgslib.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrano.sjgslib.bean.TopicBean;

import java.util.ArrayList;
import java.util.List;

/** 帖子列表缓存和本地投票记录 */
public class TopicCacheAdo {
	private SQLiteDatabase db;

	public TopicCacheAdo(Context context) {
		db = CacheDBHelper.getDatabase(context);
	}

	/** 保存 (type, forumid) 的帖子列表，替换旧的 */
	public void insertTopicList(int type, int forumid, List<TopicBean> list) {
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		cv.put("forumid", forumid);
		cv.put("content", new Gson().toJson(list));
		// With CONFLICT_REPLACE, SQLite deletes any row that clashes with a uniqueness constraint
		// and inserts this one in its place.
		db.insertWithOnConflict("t_topiclist", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 取 (type, forumid) 的帖子列表（新的可修改列表），没有时为 null */
	public List<TopicBean> getTopicList(int type, int forumid) {
		Cursor c = db.rawQuery("select content from t_topiclist where type=? and forumid=?",
				new String[] { String.valueOf(type), String.valueOf(forumid) });
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			return new Gson().fromJson(c.getString(0), new TypeToken<ArrayList<TopicBean>>() {
			}.getType());
		} finally {
			c.close();
		}
	}

	/** 用户是否已对该帖投过票 */
	public boolean hasVote(int userid, int topicid) {
		Cursor c = db.rawQuery("select 1 from t_topicvote where userid=? and topicid=? limit 1",
				new String[] { String.valueOf(userid), String.valueOf(topicid) });
		try {
			// moveToFirst is true exactly when the query found a row; limit 1 stops the search at
			// the first match.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** 记录一次投票 */
	public void insertTopicVoteRecord(int userid, int topicid, int itemid) {
		ContentValues cv = new ContentValues();
		cv.put("userid", userid);
		cv.put("topicid", topicid);
		cv.put("itemid", itemid);
		// No hasVote check is made here; a failed insert only makes SQLiteDatabase.insert return
		// -1.
		db.insert("t_topicvote", null, cv);
	}
}
