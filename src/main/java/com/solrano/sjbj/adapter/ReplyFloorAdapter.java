/*
 * Builds one small view per entry of a quoted-reply chain, each showing the nickname, a running
 * number and content laid out by DetailHelper. ReplyAdapter calls getView on it directly, one
 * entry at a time, rather than attaching it to a list view. setList also decides whether a
 * tappable marker for hidden entries goes into the third entry's view. The marker's tap handler is
 * attached inside setList, so setShowHideListener must be called before setList for the marker to
 * respond.
 */
package com.solrano.sjbj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrano.sjbj.R;
import com.solrano.sjbj.util.DetailHelper;
import com.solrano.sjbj.view.ReplyFloor;
import com.solrano.sjgslib.bean.RlyBean;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReplyFloorAdapter extends BaseAdapter {
	private Context context;
	private ExecutorService pool;
	private LayoutInflater mInflater;
	private List<RlyBean> list;
	private ViewGroup hideFloorLayout;
	/**
	 * haveHideFloor and hideFloorLayout are set only by setList.
	 */
	boolean haveHideFloor =false;
	boolean isshowAll = true;
	private ReplyAdapter.ShowHideFloorListener showHideFloorListener;
	private ReplyFloor replyFloor;
	
	public ReplyFloorAdapter(Context _context,ExecutorService _pool) {
		context = _context;
		pool = _pool;
	}
	
	/**
	 * Without a caller's pool, adapters share one fixed pool of 3 threads.
	 */
	public ReplyFloorAdapter(Context _context) {
		this(_context,null);
		pool = getSharedPool();
	}
	
	private static ExecutorService sharedPool;
	
	/**
	 * The pool is created on the first call, and the lock stops two simultaneous first calls from
	 * each creating one.
	 */
	private static synchronized ExecutorService getSharedPool() {
		if (sharedPool == null) {
			sharedPool = Executors.newFixedThreadPool(3);
		}
		return sharedPool;
	}
	
	public void setShowHideListener(ReplyAdapter.ShowHideFloorListener _showHideFloorListener) {
		showHideFloorListener = _showHideFloorListener;
	}
	
	public void setFloorContainer(ReplyFloor _replyFloor) {
		replyFloor = _replyFloor;
	}
	
	/**
	 * Like ReplyAdapter.setList, this must run before getView because it creates the inflater.
	 */
	public void setList(List<RlyBean> _list){
		list=_list;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
		// 第三条回复的楼层序号大于3时，说明中间有隐藏楼层，显示隐藏楼层ui
		if (list!=null && list.size()>=4 && list.get(2).order>3) {
			haveHideFloor = true;
			hideFloorLayout =(ViewGroup)mInflater.inflate(R.layout.phone_ace_comment_item_hide_floor, null);
			if (showHideFloorListener!=null) {
				hideFloorLayout.setClickable(true);
				hideFloorLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showHideFloorListener.onClick(list,replyFloor);
					}
				});
			}
		}
	}
	
	public void update() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * insert and both add methods change the list given to setList in place, and do nothing before
	 * it is set.
	 */
	public void insert(RlyBean info,int location){
		if(list!=null) {
			list.add(location, info);
		}
	}
	public void add(RlyBean info){
		if(list!=null) {
			list.add(info);
		}
	}
	
	public void add(List<RlyBean> _list){
		if(_list!=null && _list.size()>0 && list!=null){
			for(RlyBean info : _list) {
				add(info);
			}
		}
	}
	
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public RlyBean getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.phone_ace_comment_item_floor,null);
			holder.nick = (TextView)convertView.findViewById(R.id.reply_floor_nickname);
			holder.floorid = (TextView)convertView.findViewById(R.id.reply_floor_id);
			holder.layout = (ViewGroup)convertView.findViewById(R.id.layout_head);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final RlyBean info = getItem(position);
		if(info!=null) {
			holder.nick.setText(info.nick);
			// The number shown is the position plus one, not the entry's order, so a chain with
			// orders 1, 2, 5, 6 is labelled 1, 2, 3, 4.
			holder.floorid.setText(""+(position+1));
			// 防止 contentlist的change导致 datachange，引起重复addview
			ViewGroup root = (ViewGroup) convertView;
			root.removeAllViewsInLayout();
			// Only the header remains after clearing; it is put back first so that the content
			// built next follows it.
			root.addView(holder.layout);
			DetailHelper.createContentView(pool, context,"",info.contentlist,root,2,null) ;
		}
		
		// The marker goes at index 0 of the third entry's view, above its header. It is first
		// detached from any earlier row, since addView throws if it still has a parent, and the
		// catch keeps any error from breaking the row.
		if (convertView != null && hideFloorLayout != null && haveHideFloor && position ==2 ) {
			ViewGroup root = (ViewGroup) convertView;
			try {
				ViewGroup oldParent = (ViewGroup) hideFloorLayout.getParent();
				if (oldParent != null) {
					oldParent.removeView(hideFloorLayout);
				}
				root.addView(hideFloorLayout, 0);
			} catch (Error|Exception e) {
			}
		}
		return convertView;
	}
	
	public void setIsshowAll(boolean isshowAll) {
		this.isshowAll = isshowAll;
	}
	
	
	class Holder {
		TextView nick;// 昵称
		TextView floorid;
		ViewGroup layout; // 头部
		TextView content;
	}
}
