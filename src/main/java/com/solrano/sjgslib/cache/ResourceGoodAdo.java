/*
 * Caches the good-resource page elements in t_resourceelement, one row per element with name,
 * typeid, param and addtime. insertPageElement replaces the whole set in one transaction, and
 * getAllPageElement rebuilds new beans by _id, giving an empty list when the table is empty.
 */
package com.solrano.sjgslib.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrano.sjgslib.bean.ResourcePageElementBean;

import java.util.ArrayList;
import java.util.List;

/** 好资源页面元素缓存 */
public class ResourceGoodAdo {
	private SQLiteDatabase db;

	public ResourceGoodAdo(Context context) {
		db = CacheDBHelper.getDatabase(context);
	}

	/** 按插入顺序取出全部元素 */
	public List<ResourcePageElementBean> getAllPageElement() {
		List<ResourcePageElementBean> list = new ArrayList<ResourcePageElementBean>();
		Cursor c = db.rawQuery("select name, typeid, param, addtime from t_resourceelement order by _id", null);
		try {
			while (c.moveToNext()) {
				ResourcePageElementBean bean = new ResourcePageElementBean();
				bean.name = c.getString(0);
				bean.typeid = c.getInt(1);
				bean.param = c.getInt(2);
				bean.addtime = c.getLong(3);
				list.add(bean);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 用新的元素替换旧的，addtime 记为当前时间 */
	public void insertPageElement(List<ResourcePageElementBean> list) {
		// The timestamp is taken once, before the loop, so every element of a batch gets the same
		// addtime. For example, three beans saved at 1000 ms all read back with addtime 1000, and
		// the caller's own beans are changed in place to match.
		long now = System.currentTimeMillis();
		db.beginTransaction();
		try {
			db.delete("t_resourceelement", null, null);
			for (ResourcePageElementBean bean : list) {
				bean.addtime = now;
				ContentValues cv = new ContentValues();
				cv.put("name", bean.name);
				cv.put("typeid", bean.typeid);
				cv.put("param", bean.param);
				cv.put("addtime", now);
				db.insert("t_resourceelement", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
