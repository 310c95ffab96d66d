/*
 * Lazily creates one shared SQLite helper and hands out writable databases holding the t_file and
 * t_filepart tables, whose columns match fields of CDFile and CDPart. The inner DBHelper builds
 * both tables on first open and, when DB_VERSION rises, drops and rebuilds them, discarding stored
 * rows.
 */
package com.solrano.lexundownmanager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CDBOpenHelper
{
	private static CDBOpenHelper			INSTANCE = null;
	private final DBHelper			mDBhelper;

	/**
	 * Synchronized so concurrent first calls cannot build two instances; the context passed on
	 * later calls is ignored.
	 */
	public synchronized static CDBOpenHelper getInstance(Context context){
		if(INSTANCE == null){
			INSTANCE = new CDBOpenHelper(context);
		}
		return INSTANCE;
	}

	private CDBOpenHelper(Context context)
	{
		mDBhelper = new DBHelper(context);
	}

	public SQLiteDatabase getWriteDatabase()
	{
		// Opening is deferred until this call, so onCreate or onUpgrade runs here on first use.
		return mDBhelper.getWritableDatabase();
	}

	class DBHelper extends SQLiteOpenHelper
	{
		final static int	DB_VERSION	= 6;
		final static String	DB_NAME		= "lexundownload.db";

		public DBHelper(Context context)
		{
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			createfileTable(db);
			createpartTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion)
		{
			// Part rows are dropped before file rows; onCreate then recreates both, so every
			// version bump loses saved download progress.
			db.execSQL("DROP TABLE IF EXISTS t_filepart");
			db.execSQL("DROP TABLE IF EXISTS t_file");
			onCreate(db);
		}

		// 创建保存已下载文件及相关数据表
		public void createfileTable(SQLiteDatabase db)
		{
			// 文件表
			String sqlstr = "create table if not exists t_file (";
			sqlstr += "fileid INTEGER PRIMARY KEY,";
			sqlstr += "fileurl VARCHAR,";
			sqlstr += "totalsize INTEGER,";
			sqlstr += "downsize INTEGER,";
			sqlstr += "state INTEGER,";
			sqlstr += "filename VARCHAR,";
			sqlstr += "savepath VARCHAR";
			sqlstr += ")";
			db.execSQL(sqlstr);
		}

		// 创建保存已下载文件切片
		public void createpartTable(SQLiteDatabase db)
		{
			// 切片表
			String sqlstr = "create table if not exists t_filepart (";
			sqlstr += "partid INTEGER PRIMARY KEY,";
			sqlstr += "fileid INTEGER,";
			sqlstr += "startposition INTEGER,";
			sqlstr += "endpostion INTEGER,";
			sqlstr += "parttotal INTEGER,";
			sqlstr += "downsize INTEGER,";
			sqlstr += "ordernum INTEGER,";
			sqlstr += "isOK INTEGER,";
			sqlstr += "parttempfilename VARCHAR,";
			sqlstr += "parttempsavepath VARCHAR";
			sqlstr += ")";
			db.execSQL(sqlstr);
		}
	}
}
