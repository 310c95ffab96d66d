/*
 * Shows search results as one button per item, and setType decides how each item is read: 1 as a
 * PhoneTypeBean, 2 as a TopicBean. Tapping a phone entry records a forum visit and opens
 * DefaultAct for that forum. Tapping a topic entry opens DetailAct for that topic. setList must
 * run before getView, since it creates the inflater.
 */
package com.solrano.sjbj.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.solrano.sjbj.BaseApplication;
import com.solrano.sjbj.DefaultAct;
import com.solrano.sjbj.DetailAct;
import com.solrano.sjbj.R;
import com.solrano.sjbj.db.VisitHistory;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.bean.PhoneTypeBean;
import com.solrano.sjgslib.bean.TopicBean;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class SearchAdapter extends BaseAdapter {
	private Context context;
	private List list=null;
	private ListView listview;
	private Resources resources=null;
	private ExecutorService pool;
	private LayoutInflater mInflater;
    /**
     * type must match the class of every item in the list, because getView casts each item to the
     * class that type selects.
     */
    private int type;
    
	
	public SearchAdapter(Context _context, ListView _listview,ExecutorService _pool) {
		context = _context;
		listview = _listview;
		resources = context.getResources();
		pool = _pool;
	}
	
	/**
	 * The given list is kept as is, and the add methods append to that same object.
	 */
	public void setList(List _list){
		list=_list;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
	}
	
	public void update() {
		super.notifyDataSetChanged();
	}
	
	public void setType(int _type) {
		type = _type;
	}
	
	public void add(Object info){
		if(list!=null) {
			list.add(info);
		}
	}
	
	public void add(List _list){
		if(_list!=null && _list.size()>0 && list!=null){
			for(Object info : _list) {
				add(info);
			}
		}
	}
	
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.phone_ace_search_history_item_a2,null);
			holder.title = (Button)convertView.findViewById(R.id.flea_market_transaction_btn_id);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Any type other than 1 or 2 returns the row unbound, still showing whatever a recycled
		// view last held.
		if(type==1) {
			phone(position,(PhoneTypeBean)getItem(position),holder);
		}else if(type==2) {
			topic(position,(TopicBean)getItem(position),holder);
		}
	
		return convertView;
	}
	
	private void phone(int position, final PhoneTypeBean info,Holder holder){
		if (info != null && holder!=null) {
			// Example: ppname "AB" and phonename "12" give "AB 12", which is used as the button
			// text and as both the title and forumname extras.
			final String phonename = info.ppname+" "+info.phonename;
			holder.title.setText(phonename);
			SystemUtil.setCompoundDrawables(context, holder.title, R.drawable.phone_ace_ico_item_right, 3);
			holder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DefaultAct.class);
					intent.putExtra("pid", info.pid);
					intent.putExtra("forumid", info.forumid);
					intent.putExtra("title", phonename);
					intent.putExtra("forumname", phonename);
					// The same extras are also kept in BaseApplication.bundles and isChangeForum
					// is set, all before the visit is logged and the activity is started.
					BaseApplication.bundles = intent.getExtras();
					BaseApplication.isChangeForum = true;
					Log.v("pid", "searchAdapter  pid:" + info.pid + "    "+ info.ppid + "    info.forumid:" + info.forumid);
					VisitHistory visitHistory = new VisitHistory(context);
					visitHistory.addVisitForumLog(info.forumid, phonename, 0, 0);
					context.startActivity(intent);
				}
			});
		}
		
	}
	
	private void topic(int position, final TopicBean info,Holder holder){
		if (info != null && holder!=null) {
			holder.title.setText(info.title);
			SystemUtil.setCompoundDrawables(context, holder.title, R.drawable.phone_ace_ico_item_right, 3);
			holder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the topicid goes into the intent for DetailAct.
					Intent intent = new Intent(context, DetailAct.class);
					intent.putExtra("topicid", info.topicid);
					context.startActivity(intent);
				}
			});
		}
		
	}
	
	/**
	 * Holds the single button of each row so recycled rows skip findViewById.
	 */
	private class Holder {
		Button title;
	}

	
}
