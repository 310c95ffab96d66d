/*
 * Lists phone brands and turns a tap into a ForumListAct start. Each row is inflated once and then
 * reused through the Holder kept in its tag. The click listener is rebuilt on each bind, so it
 * captures the bean of the position the row shows now. The brand's ppid chooses typeid: -1 gives
 * 2, -2 gives 1, and any other value gives 0.
 */
package com.solrano.sjbj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrano.sjbj.ForumListAct;
import com.solrano.sjbj.R;
import com.solrano.sjgslib.bean.PhonePPBean;

import java.util.List;

/**
 * The brands of the forum switch (ChoosePhoneAct). A tap opens ForumListAct: ppid -1 is the visit
 * history (typeid 2), ppid -2 the top 50 forums (typeid 1), a brand its forums (typeid 0).
 */
public class ChoosePhoneAdapter extends BaseAdapter {
	/**
	 * This is the context used to start ForumListAct.
	 */
	private Context context;
	private LayoutInflater mInflater;
	private List<PhonePPBean> list;

	public ChoosePhoneAdapter(Context context) {
		this.context = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The list is kept by reference, so add() appends into the caller's own list.
	 */
	public void setList(List<PhonePPBean> list) {
		this.list = list;
	}

	/** Appends without refreshing; call update() afterwards. Ignored while no list is set. */
	public void add(List<PhonePPBean> items) {
		if (items == null || list == null) {
			return;
		}
		list.addAll(items);
	}

	public void update() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no list set the adapter reports zero rows, so getItem is not reached.
		return list == null ? 0 : list.size();
	}

	@Override
	public PhonePPBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.phone_ace_list_b2_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.phone_ace_switch_item_text_id);
			holder.image = (ImageView) convertView.findViewById(R.id.phone_ace_switch_item_logo_id);
			holder.layout = convertView.findViewById(R.id.phone_ace_layout_switch_id);
			// The logo is hidden only when the row is inflated; reused rows keep it hidden.
			holder.image.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final PhonePPBean info = getItem(position);
		holder.title.setText(info == null ? "" : info.ppname);
		// The listener is replaced on every bind; a reused row would otherwise open the brand it
		// showed earlier.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (info == null) {
					return;
				}
				// Example: ppid -2 gives typeid 1 and ppid 12 gives typeid 0. ppname is passed as
				// the screen title.
				int typeid = 0;
				if (info.ppid == -1) {
					typeid = 2;
				} else if (info.ppid == -2) {
					typeid = 1;
				}
				Intent intent = new Intent(context, ForumListAct.class);
				intent.putExtra("title", info.ppname);
				intent.putExtra("ppid", info.ppid);
				intent.putExtra("typeid", typeid);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class Holder {
		TextView title;
		ImageView image;
		View layout;
	}
}
