/*
 * Opens the cache database "sjgscache.db" through one shared helper for the process. getDatabase
 * is synchronized and compares application contexts, so calls from several threads get the same
 * helper. A new Application closes the old helper and opens a new one. onCreate makes seven
 * tables. onUpgrade drops all seven and creates them again, so a version change discards every
 * cached row.
 */
package com.solrano.sjgslib.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local cache database of sjgslib, one instance for the process (the Ados are built on
 * worker threads as well as the main thread).
 */
class CacheDBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, which clears the whole
	 * cache.
	 */
	static final int DB_VERSION = 1;
	static final String DB_NAME = "sjgscache.db";

	private static CacheDBHelper INSTANCE;
	private final Context app;

	/** The shared database; it is opened anew for a new Application. */
	static synchronized SQLiteDatabase getDatabase(Context context) {
		Context app = context.getApplicationContext();
		// The application contexts are compared by identity. Any call made with a different
		// Application replaces the helper.
		if (INSTANCE == null || INSTANCE.app != app) {
			if (INSTANCE != null) {
				// The old helper is closed before it is replaced. Handles that callers such as
				// ForumAdo still hold come from that helper.
				INSTANCE.close();
			}
			INSTANCE = new CacheDBHelper(app);
		}
		// On the first call this creates the file and runs onCreate. Later calls return the
		// helper's open database.
		return INSTANCE.getWritableDatabase();
	}

	private CacheDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		app = context;
	}

	/**
	 * The UNIQUE on t_visitforum.forumid is what ForumAdo's replace insert collides on.
	 * t_topiclist keeps one row per pair of type and forumid.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 访问过的论坛，_id 越大越新
		db.execSQL("create table if not exists t_visitforum (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "forumid INTEGER UNIQUE, forumname VARCHAR, online INTEGER, topiccount INTEGER)");
		// 帖子列表第一页缓存，列表以 JSON 保存
		db.execSQL("create table if not exists t_topiclist (type INTEGER, forumid INTEGER, content TEXT,"
				+ " PRIMARY KEY (type, forumid))");
		// 本地投票记录
		db.execSQL("create table if not exists t_topicvote (userid INTEGER, topicid INTEGER, itemid INTEGER)");
		// 好资源页面元素，按插入顺序
		db.execSQL("create table if not exists t_resourceelement (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name VARCHAR, typeid INTEGER, param INTEGER, addtime INTEGER)");
		// 资源分类
		db.execSQL("create table if not exists t_resourcetype (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "typeid INTEGER, classid INTEGER, typename VARCHAR, shortname VARCHAR, flag INTEGER)");
		// 热门品牌，按插入顺序
		db.execSQL("create table if not exists t_hotphonepp (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "ppid INTEGER, ppname VARCHAR)");
		// 爽聊分类，列表以 JSON 保存
		db.execSQL("create table if not exists t_sclubcate (content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table is dropped before onCreate, so no data from the old schema is carried over.
		db.execSQL("DROP TABLE IF EXISTS t_visitforum");
		db.execSQL("DROP TABLE IF EXISTS t_topiclist");
		db.execSQL("DROP TABLE IF EXISTS t_topicvote");
		db.execSQL("DROP TABLE IF EXISTS t_resourceelement");
		db.execSQL("DROP TABLE IF EXISTS t_resourcetype");
		db.execSQL("DROP TABLE IF EXISTS t_hotphonepp");
		db.execSQL("DROP TABLE IF EXISTS t_sclubcate");
		onCreate(db);
	}
}
