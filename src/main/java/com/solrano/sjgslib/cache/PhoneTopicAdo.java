/*
 * Caches the whole category list as one Gson JSON string in the content column of t_sclubcate.
 * insertSclubCateList empties the table before writing, so it holds at most the one row it wrote,
 * and getSclubCateList reads the first row back into a new ArrayList.
 */
package com.solrano.sjgslib.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrano.sjgslib.bean.SclubCateBean;

import java.util.ArrayList;
import java.util.List;

/** 爽聊分类缓存 */
public class PhoneTopicAdo {
	private SQLiteDatabase db;

	public PhoneTopicAdo(Context context) {
		db = CacheDBHelper.getDatabase(context);
	}

	/** 缓存的分类，没有时为 null */
	public List<SclubCateBean> getSclubCateList() {
		Cursor c = db.rawQuery("select content from t_sclubcate", null);
		try {
			// No row means nothing has been cached yet, so the result is null rather than an empty
			// list.
			if (!c.moveToFirst()) {
				return null;
			}
			return new Gson().fromJson(c.getString(0), new TypeToken<ArrayList<SclubCateBean>>() {
			}.getType());
		} finally {
			c.close();
		}
	}

	/** 用新的分类替换旧的；null 时只清空 */
	public void insertSclubCateList(List<SclubCateBean> list) {
		db.delete("t_sclubcate", null, null);
		if (list != null) {
			ContentValues cv = new ContentValues();
			cv.put("content", new Gson().toJson(list));
			db.insert("t_sclubcate", null, cv);
		}
	}
}
