/*
 * Shows favourite topics as title rows, and tapping a row opens DetailAct for that topic. setList
 * must run before the first getView because it is also where the inflater is obtained. add works
 * only once a list is set and drops any topic whose topicid is already present. update asks the
 * ListView to redraw after adds.
 */
package com.solrano.sjbj.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrano.sjbj.DetailAct;
import com.solrano.sjbj.R;
import com.solrano.sjgslib.bean.TopicBean;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class FavListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<TopicBean> list = null;
	private Resources resources = null;
	private Context context = null;
	private ExecutorService pool = null;
	private ListView listview = null;

	public FavListAdapter(Context _context, ListView _listview, ExecutorService _pool)
	{
		context = _context;
		listview = _listview;
		resources = context.getResources();
		pool = _pool;

	}

	/**
	 * The given list is kept by reference, so later add calls grow the caller's list as well.
	 */
	public void setList(List<TopicBean> _list)
	{
		list = _list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void update()
	{
		super.notifyDataSetChanged();
	}

	public void add(TopicBean info)
	{
		if (list != null)
		{
			// A page read again (MyListAct reads on every resume) must not list a topic twice.
			for (TopicBean b : list)
				if (b.topicid == info.topicid)
					return;
			// Reached only when no entry shares the topicid; each call scans the whole list, so
			// adding n topics to m costs about n×m comparisons.
			list.add(info);
		}

	}

	public void add(List<TopicBean> _list)
	{
		// Returns unchanged for a null or empty batch, or when setList has not run; duplicates
		// inside the batch are filtered one at a time by add(TopicBean).
		if (_list == null || (_list != null && _list.size() <= 0) || list == null)
		{
			return;
		}

		for (TopicBean info : _list)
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
	public TopicBean getItem(int position)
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
			convertView = mInflater.inflate(R.layout.phone_ace_fav_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.ace_post_title_text_id);
			holder.layout = convertView.findViewById(R.id.tradelist_item);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		final TopicBean info = getItem(position);
		if (info != null)
		{
			holder.title.setText(info.title);
			if (holder.layout != null)
			{

				// The listener is set again on every bind, so a recycled row opens the topic it
				// now shows, not the one it first held.
				holder.layout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// DetailAct receives the chosen topic as the extras topicid, title and
						// topictype.
						Intent intent = new Intent(context, DetailAct.class);
						intent.putExtra("topicid", info.topicid);
						intent.putExtra("title", info.title);
						intent.putExtra("topictype", info.topictype);
						context.startActivity(intent);
					}
				});
			}
		}

		return convertView;
	}

	private class Holder
	{
		TextView title;
		View layout;
	}

}
