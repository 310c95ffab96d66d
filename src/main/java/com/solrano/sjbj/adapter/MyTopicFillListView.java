/*
 * Drives a pull-to-refresh list of one user's topics, filtered by flag and type id, loading them
 * page by page through TopicTask. setParams must come before read, since read does nothing while
 * userid is 0. The scroll listener advances page and calls read when the last row is visible, and
 * a failed later page steps page back. Type id 8 fills a FavListAdapter and any other a
 * TopicAdapter, each created on the first result and appended to afterwards. An optional newmsg
 * view shows the message count from each result when the list belongs to the signed-in user.
 */
package com.solrano.sjbj.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrano.common.user.UserBean;
import com.solrano.sjbj.DefaultAct;
import com.solrano.sjbj.R;
import com.solrano.sjbj.task.PullToRefreshTask;
import com.solrano.sjbj.task.TopicTask;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.bean.TopicBean;
import com.solrano.sjgslib.pagebean.TopicListPageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class MyTopicFillListView {
	private Context context;
	private Activity act;
	private PullToRefreshListView pullToRefreshListView;
	private ListView lv;
	private View bottomview;
	private ExecutorService pool;
	
	private View newmsg;
	/**
	 * Set when a request is sent and cleared afterwards only while isover is false, so after the
	 * last page scroll reads stop until a pull refresh resets it.
	 */
	private boolean isreading = false;
	private boolean isover = false;
	/**
	 * Page the next request asks for; the scroll listener increments it before reading, not the
	 * result handler.
	 */
	private int page=1;
	private int pagesize=10;
	private String HXY="HXY";
	private int userid=0;
	private int flag=0;
	private int typeid=0;
	private MyTopicFillListViewError errorListener=null;
	private MyTopicFillListViewEmpty emptylistener=null;
	/**
	 * Label used in the empty message, chosen in setParams from typeid.
	 */
	private String shortname;
	private TopicTask topictask=null;
	public TopicAdapter topicadapter=null;
	public FavListAdapter favadapter=null;
	
	private boolean hasdata=true;
	public String errorMsg="";
	
	public MyTopicFillListView(Context _context,Activity _act, PullToRefreshListView _pullToRefreshListView,ListView _listview,View _bottomview,ExecutorService _pool)
	{
		context=_context;
		act = _act;
		pullToRefreshListView=_pullToRefreshListView;
		lv=_listview;
		bottomview=_bottomview;
		pool=_pool;
		
		newmsg = null;
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	        @Override
	        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	        	String label = DateUtils.formatDateTime(context.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
	                    | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	            PullToRefreshTask ptrTask = new PullToRefreshTask(act);
	    		ptrTask.setContext(context).setPullToRefreshListView(pullToRefreshListView);
	    		ptrTask.setListener(new PullToRefreshTask.PullToRefreshWork() {
					@Override
					public void onCompleted() {
					}
					@Override
					public void doWorking() {
						// Resets paging and both adapters so read starts again at page 1 with a
						// new adapter.
						initListViewPage();//初始化状态
						read(true);
					}
				}).exec();
	        }
	    });
		lv.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScrollStateChanged(AbsListView view,int scrollState){
				switch(scrollState){
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 0
					if(view.getLastVisiblePosition()==view.getCount()-1){
						//开始加载更多
						Log.v(HXY,"滚到了最底部,可以读取数据了");
						// page is advanced here before read; if that request fails, onOver steps
						// it back.
						if(!isreading){
							page++;
							read();
						}
					}
					break;
				}
			}
			
			public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount){
				;
			}
		});
	}
	
	public MyTopicFillListView setNewmsg(View _newmsg)
	{
		newmsg=_newmsg;
		return this;
	}
	
	public MyTopicFillListView setOnErrorListener(MyTopicFillListViewError _errorListener)
	{
		errorListener=_errorListener;
		return this;
	}
	public MyTopicFillListView setOnEmptyListener(MyTopicFillListViewEmpty _emptylistener)
	{
		emptylistener=_emptylistener;
		return this;
	}
	public MyTopicFillListView setPage(int _page)
	{
		page=_page;
		return this;
	}
	public MyTopicFillListView setParams(int _flag,int _typeid,int _userid)
	{
		flag=_flag;
		typeid=_typeid;
		userid=_userid;
		// Type ids 1 and 6 get their own labels; every other type id gets the third.
		if (typeid==1)
			shortname="发帖";
		else if (typeid==6)
			shortname="回帖";
		else
			shortname="收藏";
		return this;
	}
	private void showLoading()
	{
		Msg.showdialog(act, "正在加载中...");
	}
	private void hideLoading()
	{
		Msg.hideDialog();
	}
	private void showError(String tip)
	{
		if(errorListener!=null)
			errorListener.onError(tip);
	}
	
	public void loadOver()
	{
		isover=true;
	}
	public boolean isEmpty()
	{
		return !hasdata; 
	}
	private void initListViewPage()
	{
		isreading = false;
		isover=false;
		page = 1; 
		topicadapter=null;
		favadapter=null;
	}
	public void read()
	{
		read(false);
	}
	public void read(boolean ispullRefresh)
	{
		// With no positive user id nothing is loaded, so setParams has to run first.
		if(userid>0)
		{
			// An empty list lets a request through even while isreading is set, so loading again
			// after an empty result is not blocked.
			if(isEmpty()||!isreading) {
				if(page == 1) {
					if(!SystemUtil.isNetworkAvilable(context) && errorListener!=null) {
						errorListener.onError(context.getString(R.string.public_text_no_network));
						return;
					}
					if (!ispullRefresh)
					showLoading();
				}
				isreading=true;
				topictask=new TopicTask(act);
				topictask.setContext(context).setUserid(userid).setFlag(flag).setTypeid(typeid);
				topictask.setPage(page).setPagesize(pagesize);
				topictask.setListener(new TopicTask.TopicLoadListener() {

					@Override
			    	public void onOver(TopicListPageBean result) {
			    			// A null topic list is replaced with an empty one so the adapters
			    			// below always receive a list.
			    			if(result!=null&&result.topiclist==null) result.topiclist=new ArrayList<TopicBean>();
			    			// errortype 0 or below means success; above 0 is handled as an error
			    			// further down.
			    			if(result!=null&&result.errortype<=0) {
			    				List<TopicBean> list=result.topiclist;
			    				// Empty means page 1 with no rows; an empty later page keeps
			    				// hasdata true.
			    				boolean empty=page == 1&&(list==null||list.size()<=0)?true:false;
			    				hasdata = empty?false:true;
			    				if(list==null)
			    					list=new ArrayList<TopicBean>();
			    				// The first result sets the list and attaches the adapter; later
			    				// results are appended and updated.
			    				if (typeid==8) {
			    					if(favadapter==null) {
				    					favadapter=new FavListAdapter(context,lv,pool);
				    					favadapter.setList(list);
				    					lv.setAdapter(favadapter);
				    				} else {
				    					favadapter.add(list);
				    					favadapter.update();
				    				}
				    				favadapter.notifyDataSetChanged();
			    				} else {
			    					if(topicadapter==null) {
				    					topicadapter=new TopicAdapter(act,lv,pool);
				    					topicadapter.setTypeid(typeid);
				    					topicadapter.setIsMyself(true);
				    					topicadapter.setList(list);
				    					lv.setAdapter(topicadapter);
				    				} else {
				    					topicadapter.add(list);
				    					topicadapter.update();
				    				}
				    				topicadapter.notifyDataSetChanged();
			    				}
			    				
			    				pullToRefreshListView.setVisibility(View.VISIBLE);
			    				lv.setVisibility(View.VISIBLE);
			    				if(empty&&emptylistener!=null) {
			    					hasdata=false;
			    					pullToRefreshListView.setVisibility(View.GONE);
				    				lv.setVisibility(View.GONE);
			    					errorMsg="没有找到"+shortname+"记录";
			    					emptylistener.onEmpty(errorMsg);
			    					System.out.println("myself, 没有数据");
			    				}
			    				// Floating division lets ceil round up, e.g. total 25 with
			    				// pagesize 10 gives 3, so loading is over once page 3 has arrived;
			    				// page is not advanced in this handler.
			    				if(page>=Math.ceil(result.total/(result.pagesize*1.0))) {
			    					loadOver();
			    				}
			    				lv.setVisibility(View.VISIBLE);
			    				// The badge changes only when msgcount is above 0: for the
			    				// signed-in user it shows the count, for anyone else it is hidden.
			    				if(newmsg!=null) {
			    					if(result.msgcount>0) {
			    						if(userid==UserBean.userid) {
						    				newmsg.setVisibility(View.VISIBLE);
						    				if(newmsg instanceof TextView) {
						    					((TextView)newmsg).setText(String.valueOf(result.msgcount));
						    					DefaultAct.noticeMessage(result.msgcount);
						    				}
			    						}else{
			    							newmsg.setVisibility(View.GONE);
			    						}
			    					}
			    				}
			    			}
			    			if(result!=null&&result.errortype>0) {
			    				// Errors on page 1 go to the error listener if one is set;
			    				// otherwise, and on later pages, the message goes through
			    				// Msg.show.
			    				if(page==1 && errorListener!=null)
				    				showError(result.msg);
				    			else
				    				Msg.show(context,result.msg);
			    			}
			    			// Undoes the scroll listener's page++ so the same page is asked for
			    			// again on the next scroll.
			    			if((result==null||result.errortype>0)&&page>1) {
			    				page--;
			    			}
			    			
							// Once loadOver has run, isreading stays true, which blocks further
							// scroll reads until a refresh or an empty list.
							if (!isover) {
								isreading=false;
							}
							if (!ispullRefresh)
								hideLoading();
							SystemUtil.hideListViewBottom(lv,bottomview);
			    		}
				});
				// The footer is shown before the request starts, and the result handler hides it
				// again when the task reports back.
				if (!isEmpty()) { // 列表不为空时
					if (!ispullRefresh)
					SystemUtil.showListViewBottom(lv,bottomview); // 显示加载更多
				}
				
				topictask.exec();
			}
		}
	}
	public interface MyTopicFillListViewError
	{
		public void onError(String msg);	
	}
	public interface MyTopicFillListViewEmpty
	{
		public void onEmpty(String msg);	
	}
}
