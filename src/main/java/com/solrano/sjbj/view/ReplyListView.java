/*
 * Lays out reply items from a ReplyAdapter directly as child views instead of recycling them in a
 * list. setAdapter binds at once. Each item is keyed by the rid of the last reply in its floor
 * list, and hasload remembers keys already added, so binding again adds only new items. clear()
 * removes the views and clearCache() forgets the keys, so both are needed before the same items
 * can be shown again.
 */
package com.solrano.sjbj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.solrano.sjbj.BaseApplication;
import com.solrano.sjbj.adapter.ReplyAdapter;
import com.solrano.sjgslib.bean.RlyBean;
import com.solrano.sjgslib.bean.RlyFloorBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 复写回复LISTVIEW
 */
public class ReplyListView extends LinearLayout {
	//最多楼层回复
	public static int MAX_FLOOR = 3;
	private ReplyAdapter adapter;
	private OnClickListener onClickListener = null;
	/**
	 * Maps a reply rid to 1; only key presence is checked.
	 */
	Map<Integer, Integer> hasload = new HashMap<Integer, Integer>();

	public ReplyListView(Context context) {
		super(context);
	}
	public ReplyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void bindLinearLayout(){
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			RlyFloorBean item = adapter.getItem(i);
			if (item == null) 
				continue;
			List<RlyBean> floorlist = item.floor;
			if(floorlist == null||floorlist.size()==0)
				continue;
			int floorsize = floorlist.size();
			// The last reply of the floor supplies the duplicate-check key.
			RlyBean floor = floorlist.get(floorsize-1);
			if (floor == null) 
				continue;
			int rlyid = floor.rid;
			//防止重复加入
			if (hasload.containsKey(rlyid)) {
				continue;
			}
			View v = adapter.getView(i, null, null);
			if (onClickListener != null){
				v.setOnClickListener(onClickListener);
			}
			hasload.put(rlyid, 1);
			try {
				// Inserts at the adapter position, clamped to the child count; e.g. item 5 with 3
				// children is appended at index 3.
				this.addView(v, Math.min(i, this.getChildCount()));
			} catch (IndexOutOfBoundsException ex) {
				ex.printStackTrace();
			}
		}
		Log.v("countTAG", count + "");
	}

	public ReplyAdapter getAdpater() {
		return adapter;
	}
	public void setAdapter(ReplyAdapter adpater) {
		this.adapter = adpater;
		// In debug builds binding errors propagate; otherwise they are only printed.
		if (BaseApplication.DEBUG) {
			this.bindLinearLayout();
		} else {
			try {
				this.bindLinearLayout();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void clear() {
		this.removeAllViews();
	}
	
	public void clearCache() {
		if(hasload!=null)
			hasload.clear();
	}
	public OnClickListener getOnclickListner() {
		return onClickListener;
	}
	public void setOnclickLinstener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
