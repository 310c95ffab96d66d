/*
 * Shows a list of SignItemBean entries as rows with a plain title and a message rendered from HTML
 * with clickable links. The caller hands in the backing list with setList. It can append with add,
 * but must call update for the view to redraw. getView inflates a row only when no recycled view
 * is given, and otherwise reuses the Holder stored in its tag.
 */
package com.solrano.sjbj.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrano.sjbj.R;
import com.solrano.sjbj.bean.SignItemBean;

import java.util.List;

public class SignDetailAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private Context context;
	/**
	 * Held by reference and null until setList, so getCount returns 0 and both add methods do
	 * nothing.
	 */
	private List<SignItemBean> list;
	private LayoutInflater mInflater;

	public SignDetailAdapter(Context context) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setList(List<SignItemBean> list) {
		this.list = list;
	}

	/**
	 * Neither setList nor add notifies the view, so call this after changing the data.
	 */
	public void update() {
		super.notifyDataSetChanged();
	}

	public void add(SignItemBean item) {
		if (null != list) {
			list.add(item);
		}
	}

	/**
	 * Returns early on a null or empty argument or a missing backing list; otherwise each element
	 * goes through add(item).
	 */
	public void add(List<SignItemBean> list) {
		if (null == list || list.size() <= 0)
			return;
		if (null == this.list)
			return;
		for (SignItemBean item : list) {
			add(item);
		}
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public SignItemBean getItem(int position) {
		// No bounds or null-list check; relies on callers passing a position below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A fresh row has its two TextViews looked up once and cached in the tag, so recycled rows
		// skip findViewById.
		if (null == convertView) {
			holder = new Holder();
			convertView = mInflater.inflate(
					R.layout.phone_ace_res_detail_item, null);
			holder.itemtitle = (TextView) convertView
					.findViewById(R.id.ace_text_id_res_deatil_title);
			holder.itemsg = (TextView) convertView
					.findViewById(R.id.ace_text_id_res_deatil_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		SignItemBean item = getItem(position);
		// A null entry leaves the recycled row showing whatever it held before.
		if (null != item) {
			holder.itemtitle.setText(item.title);
			holder.itemsg.setText(Html.fromHtml(item.outmsg));
			// Without LinkMovementMethod, links parsed from outmsg would render but not respond to
			// taps.
			holder.itemsg.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return convertView;

	}

	public class Holder {
		TextView itemtitle;
		TextView itemsg;
	}

}
