/*
 * Lists forums with their topic and online counts. Tapping one logs the visit in VisitHistory,
 * hands the forum's extras to BaseApplication, and opens DefaultAct. Unlike the favourites
 * adapter, add keeps duplicates, and the inflater comes from the constructor, so setList may be
 * called at any time.
 */
package com.solrano.sjbj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrano.sjbj.BaseApplication;
import com.solrano.sjbj.DefaultAct;
import com.solrano.sjbj.R;
import com.solrano.sjbj.db.VisitHistory;
import com.solrano.sjgslib.bean.ForumBean;

import java.util.List;

public class ForumAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<ForumBean> list = null;
	private Context context = null;
	/**
	 * A value of 2 hides the row's topic and online counts; any other value shows them.
	 */
	private int typeid = 0;

	public ForumAdapter(Context _context, int _typeid)
	{
		context = _context;
		typeid = _typeid;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setList(List<ForumBean> _list)
	{
		list = _list;
	}

	public void update()
	{
		super.notifyDataSetChanged();
	}

	/**
	 * Appends without checking for duplicates; ignored until setList supplies a list.
	 */
	public void add(ForumBean info)
	{
		if (list != null)
		{
			list.add(info);
		}

	}

	public void add(List<ForumBean> _list)
	{
		// Returns unchanged for a null or empty batch, or when no list is set yet.
		if (_list == null || (_list != null && _list.size() <= 0) || list == null)
		{
			return;
		}

		for (ForumBean info : _list)
		{
			add(info);
		}
	}

	@Override
	public int getCount()
	{

		return list == null ? 0 : list.size();
	}

	@Override
	public ForumBean getItem(int position)
	{

		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		if (convertView == null)
		{
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.phone_ace_a1_item, null);
			holder.forumname = (TextView) convertView.findViewById(R.id.ace_post_title_text_id);
			holder.topicnum = (TextView) convertView.findViewById(R.id.ace_item_post_number_text_id);
			holder.online = (TextView) convertView.findViewById(R.id.ace_item_online_number_text_id);
			holder.layout = convertView.findViewById(R.id.phone_ace_layou_post_id);

			holder.numlayout = convertView.findViewById(R.id.ace_item_postnum_onlinenum_id);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();

		}
		final ForumBean info = getItem(position);
		if (info != null)
		{
			holder.forumname.setText(info.forumname);
			// Counts are joined to an empty string because setText with a bare int would be read
			// as a string resource id.
			holder.online.setText(info.online + "");
			holder.topicnum.setText(info.topiccount + "");
			holder.layout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(context, DefaultAct.class);
					intent.putExtra("forumid", info.forumid);
					intent.putExtra("title", info.forumname);
					intent.putExtra("forumname", info.forumname);
					// The same extras and the isChangeForum flag are stored before startActivity,
					// so they are already set when DefaultAct is created.
					BaseApplication.bundles = intent.getExtras();
					BaseApplication.isChangeForum = true;
					// A new VisitHistory is made on each tap, and the visit is logged with the
					// counts the row shows.
					VisitHistory vh = new VisitHistory(context);
					vh.addVisitForumLog(info.forumid, info.forumname, info.topiccount, info.online);
					context.startActivity(intent);
				}
			});
			// Visibility is set in both branches because a recycled row may carry the other state.
			if (typeid == 2)
			{
				holder.numlayout.setVisibility(View.GONE);
			}
			else
			{
				holder.numlayout.setVisibility(View.VISIBLE);

			}
		}

		return convertView;
	}

	public class Holder
	{
		TextView forumname, topicnum, online;
		View layout, numlayout;
	}

}
