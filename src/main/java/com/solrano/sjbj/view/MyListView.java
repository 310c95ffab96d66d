package com.solrano.sjbj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A list that does not scroll by itself, for lists inside the topic page: every row of the
 * adapter is added as a child (attachments, vote items).
 */
public class MyListView extends LinearLayout {
	private BaseAdapter adapter;
	/** What the rows are: 1 attachments, 2 vote items. */
	private int adapterTypeId;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapterTypeId(int typeid) {
		this.adapterTypeId = typeid;
	}

	/** Adds a view for every row of the adapter after the rows already shown. */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View v = adapter.getView(i, null, this);
			if (v != null) {
				addView(v);
			}
		}
	}

	public void clear() {
		removeAllViews();
	}
}
