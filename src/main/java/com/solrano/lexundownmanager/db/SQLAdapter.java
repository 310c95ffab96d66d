/*
 * Gives the whole process one lazily created access point to the SQLite database, which holds one
 * t_file row per download and one t_filepart row per piece of a file. getInstance builds the
 * adapter under a lock on its first call, and later calls return that same instance. Callers get
 * readable or writable handles from the helper. The helper creates both tables on first open, and
 * on any version upgrade it drops and recreates them.
 */
package com.solrano.lexundownmanager.db;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库连接处理，单例
 * 
 */

public class SQLAdapter {

	private static SQLAdapter INSTANCE;
	private final DBHelper mDBhelper;
	private static Object INSTANCE_LOCK = new Object();

	/**
	 * Holding the lock stops two threads from each building a helper on the first call. The app
	 * argument is used only on that first call and is ignored afterwards.
	 */
	public static SQLAdapter getInstance(Application app) {
		synchronized (INSTANCE_LOCK) {
			if (INSTANCE == null) {
				INSTANCE = new SQLAdapter(app);
			}
			return INSTANCE;
		}
	}

	private SQLAdapter(Application app) {
		mDBhelper = new DBHelper(app);
	}

	public SQLiteDatabase getWriteDatabase() {
		return mDBhelper.getWritableDatabase();
	}

	public SQLiteDatabase getReadableDatabase() {
		return mDBhelper.getReadableDatabase();
	}

	class DBHelper extends SQLiteOpenHelper {
		static final int DB_VERSION = 8;
		static final String DB_NAME = "lexundownload.db";

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createfileTable(db);
			createpartTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			 // The part table is dropped before the file table, then both are rebuilt. Every
			 // stored download and part row is therefore lost whenever DB_VERSION rises above the
			 // installed version.
			 db.execSQL("DROP TABLE IF EXISTS t_filepart");
			 db.execSQL("DROP TABLE IF EXISTS t_file");
			 onCreate(db);
			
		}

		public void createfileTable(SQLiteDatabase db) {
			String sqlstr = "create table if not exists t_file (";
			sqlstr += "fileid INTEGER PRIMARY KEY,";
			sqlstr += "fileurl VARCHAR,";
			sqlstr += "totalsize INTEGER,";
			sqlstr += "downsize INTEGER,";
			sqlstr += "state INTEGER,";
			sqlstr += "supportmuldown INTEGER,";
			sqlstr += "filename VARCHAR,";
			sqlstr += "savepath VARCHAR";
			sqlstr += ")";
			db.execSQL(sqlstr);
		}

		/**
		 * A part row is tied to its t_file row only through the fileid column. No foreign key or
		 * cascade is declared, so part rows must be deleted separately from their file.
		 */
		public void createpartTable(SQLiteDatabase db) {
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
