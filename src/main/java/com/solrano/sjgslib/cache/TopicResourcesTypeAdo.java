/*
 * Stores resource post categories as rows in t_resourcetype and hands back filtered copies.
 * insertResourcesType swaps the whole set in one transaction, and getResourcesTypeList returns new
 * beans in _id order.
 */
package com.solrano.sjgslib.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrano.sjgslib.bean.TopicResourcesTypeBean;

import java.util.ArrayList;
import java.util.List;

/** 资源帖分类缓存 */
public class TopicResourcesTypeAdo {
	private SQLiteDatabase db;

	public TopicResourcesTypeAdo(Context context) {
		db = CacheDBHelper.getDatabase(context);
	}

	/** 用新的分类列表替换旧的 */
	public void insertResourcesType(List<TopicResourcesTypeBean> list) {
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction. If any insert throws,
			// endTransaction runs without setTransactionSuccessful and rolls back the delete as
			// well.
			db.delete("t_resourcetype", null, null);
			for (TopicResourcesTypeBean bean : list) {
				ContentValues cv = new ContentValues();
				cv.put("typeid", bean.typeid);
				cv.put("classid", bean.classid);
				cv.put("typename", bean.typename);
				cv.put("shortname", bean.shortname);
				cv.put("flag", bean.flag);
				db.insert("t_resourcetype", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** typeid 为 softtype、flag 为 1 的分类（可修改列表） */
	public List<TopicResourcesTypeBean> getResourcesTypeList(int softtype) {
		List<TopicResourcesTypeBean> list = new ArrayList<TopicResourcesTypeBean>();
		// Only rows with the given typeid and flag 1 are returned. For example, with softtype 3 a
		// row with typeid 3 and flag 0 is skipped, and an empty list comes back when nothing
		// matches.
		Cursor c = db.rawQuery("select typeid, classid, typename, shortname, flag from t_resourcetype where typeid=? and flag=? order by _id",
				new String[] { String.valueOf(softtype), "1" });
		try {
			while (c.moveToNext()) {
				TopicResourcesTypeBean bean = new TopicResourcesTypeBean();
				bean.typeid = c.getInt(0);
				bean.classid = c.getInt(1);
				bean.typename = c.getString(2);
				bean.shortname = c.getString(3);
				bean.flag = c.getInt(4);
				list.add(bean);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
