package com.solrano.sendtopic.db.ado;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrano.sendtopic.bean.Article;
import com.solrano.sendtopic.bean.CFileM;

import java.util.ArrayList;
import java.util.List;

/**
 * The outbox store: every article written on this phone until the server has it (table article;
 * attachments as JSON). Values go in as parameters.
 */
public class ArticleAdo {
	private static final String DB_NAME = "sendtopic.db";
	private static final String TABLE = "article";

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context.getApplicationContext(), DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " userid INTEGER, forumid INTEGER, topicid INTEGER, cid INTEGER,"
					+ " title TEXT, content TEXT, adjunct TEXT, state INTEGER, msg TEXT,"
					+ " time INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** Opened for each call (the callers hold the class lock) and closed after it. */
	private static SQLiteDatabase db(Context context) {
		return new DbHelper(context).getWritableDatabase();
	}

	/** Inserts the article (setting its localid) or updates its row. */
	public static synchronized void save(Context context, Article a) {
		ContentValues v = new ContentValues();
		v.put("userid", a.userid);
		v.put("forumid", a.forumid);
		v.put("topicid", a.topicBean.id);
		v.put("cid", a.topicBean.cid);
		v.put("title", a.topicBean.title);
		v.put("content", a.topicBean.content);
		v.put("adjunct", new Gson().toJson(a.adjunctList));
		v.put("state", a.state);
		v.put("msg", a.msg);
		SQLiteDatabase db = db(context);
		try {
			if (a.localid > 0) {
				db.update(TABLE, v, "id=?", new String[] { a.localid + "" });
			} else {
				v.put("time", System.currentTimeMillis());
				a.localid = (int) db.insert(TABLE, null, v);
			}
		} finally {
			db.close();
		}
	}

	/** Sets the article's state and message, in memory and in its row. */
	public static synchronized void updateState(Context context, Article a, int state, String msg) {
		a.state = state;
		a.msg = msg == null ? "" : msg;
		if (a.localid <= 0) {
			save(context, a);
			return;
		}
		ContentValues v = new ContentValues();
		v.put("state", a.state);
		v.put("msg", a.msg);
		v.put("adjunct", new Gson().toJson(a.adjunctList));
		SQLiteDatabase db = db(context);
		try {
			db.update(TABLE, v, "id=?", new String[] { a.localid + "" });
		} finally {
			db.close();
		}
	}

	/** The articles the server does not have yet (queued, sending or failed), oldest first. */
	public static synchronized List<Article> getUnsent(Context context) {
		List<Article> list = new ArrayList<Article>();
		SQLiteDatabase db = db(context);
		Cursor c = db.query(TABLE, null, "state<>?",
				new String[] { Article.STATE_SENT + "" }, null, null, "id");
		try {
			while (c.moveToNext()) {
				Article a = new Article(c.getInt(c.getColumnIndex("userid")),
						c.getInt(c.getColumnIndex("forumid")),
						c.getString(c.getColumnIndex("title")),
						c.getInt(c.getColumnIndex("cid")));
				a.localid = c.getInt(c.getColumnIndex("id"));
				a.topicBean.id = c.getInt(c.getColumnIndex("topicid"));
				a.topicBean.content = c.getString(c.getColumnIndex("content"));
				a.state = c.getInt(c.getColumnIndex("state"));
				a.msg = c.getString(c.getColumnIndex("msg"));
				List<CFileM> adj = new Gson().fromJson(c.getString(c.getColumnIndex("adjunct")),
						new TypeToken<List<CFileM>>() {
						}.getType());
				if (adj != null) {
					a.adjunctList = adj;
				}
				list.add(a);
			}
		} finally {
			c.close();
			db.close();
		}
		return list;
	}

	/** The number of articles not yet sent (queued, sending or failed). */
	public static synchronized int isHaveSend(Context context) {
		SQLiteDatabase db = db(context);
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE state<>?",
				new String[] { Article.STATE_SENT + "" });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
			db.close();
		}
	}
}
