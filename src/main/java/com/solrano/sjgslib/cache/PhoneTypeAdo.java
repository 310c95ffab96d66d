/*
 * Keeps the hot brand list as ppid and ppname rows in t_hotphonepp. The writer swaps the whole set
 * inside one transaction, and the reader returns the first rows by _id as fresh beans.
 */
package com.solrano.sjgslib.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrano.sjgslib.bean.PhonePPBean;

import java.util.ArrayList;
import java.util.List;

/** 热门品牌缓存 */
public class PhoneTypeAdo {
	private SQLiteDatabase db;

	public PhoneTypeAdo(Context context) {
		db = CacheDBHelper.getDatabase(context);
	}

	/** 前 topnum 个热门品牌（可修改列表） */
	public List<PhonePPBean> getHotPhonePP(int topnum) {
		List<PhonePPBean> list = new ArrayList<PhonePPBean>();
		// topnum is bound into LIMIT. For example, topnum 5 with twelve stored rows returns the
		// five lowest _id rows, and topnum 0 returns an empty list.
		Cursor c = db.rawQuery("select ppid, ppname from t_hotphonepp order by _id limit ?",
				new String[] { String.valueOf(topnum) });
		try {
			while (c.moveToNext()) {
				PhonePPBean bean = new PhonePPBean();
				bean.ppid = c.getInt(0);
				bean.ppname = c.getString(1);
				list.add(bean);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 用新的热门品牌列表替换旧的 */
	public void insertHotPhonePP(List<PhonePPBean> list) {
		// endTransaction runs without a success mark if an insert throws, or if a null list throws
		// in the loop. The delete is then rolled back too, so the old brands stay.
		db.beginTransaction();
		try {
			db.delete("t_hotphonepp", null, null);
			for (PhonePPBean bean : list) {
				ContentValues cv = new ContentValues();
				cv.put("ppid", bean.ppid);
				cv.put("ppname", bean.ppname);
				db.insert("t_hotphonepp", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
