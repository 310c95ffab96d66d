/*
 * Shows three ranking lists (last seven days, this month, all time) as pull-to-refresh lists, with
 * one visible at a time and a radio button to pick each. initView binds the buttons with tags 0 to
 * 2 that double as indexes into the parallel view arrays. initData then builds and reads list 0. A
 * radio tap records the previous and current index and calls showListView only when the index
 * changed. showListView hides every list, then builds the list's filler lazily through
 * readListView or shows the cached one in the mytrade array. An error clears the slot so the next
 * switch rebuilds it.
 */
package com.solrano.sjbj;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrano.common.utils.UPreference;
import com.solrano.lexunspecalwindow.customerview.BottomLinearLayout;
import com.solrano.sjbj.adapter.GoodSubjectAdapter;
import com.solrano.sjbj.adapter.MyGoodBigGunFillListView;
import com.solrano.sjbj.util.CIM;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.bean.ResourcePageElementBean;
import com.solrano.sjgslib.bean.ResourceZtBean;
import com.solrano.sjgslib.data.GoodResourceOperate;

import java.util.ArrayList;
import java.util.List;

//资源达人
public class GoodBigGunActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * startLoadImgs uses this only when it is non-null.
	 */
	GoodSubjectAdapter adapter;
	

	String TAG = "GoodBigGunActivity";
	LinearLayout   id_empty_list_ly;
	ListView listView;
	final int  PAGE_SIZE = 15;
	int page = 1;
	int type;
	
	int activity_id = 9;
	int forumid; 
	ResourcePageElementBean   recommendBean;
	List<ResourceZtBean> resourceztlist = new ArrayList<ResourceZtBean>();
	GoodResourceOperate goodResOperate = new GoodResourceOperate(this);
	
	String searchString = "";
	
	boolean isreading = false;
	
	
	private PullToRefreshListView[] pullToRefreshListView; // 可下拉刷新的ListView
	private ListView[] listviews;
	private View[] bottomview; // PullToRefreshListView 底部的显示的View
	/**最新7天*/
	private RadioButton radbtn_new_7day;
	/**最热本月*/
	private RadioButton radbtn_month;
	/**总排行*/
	private RadioButton radbtn_all;
	
	// 填充布局
	private MyGoodBigGunFillListView[] mytrade;
	// 刷新
	final int REFESH_DATA = 10;

	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};

	/**
	 * Starts at 0 to match the list that initData reads, so a first tap on the seven-day button
	 * counts as no change and does nothing.
	 */
	int cur_tabindex = 0;
	int last_tabindex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


       

		// The layout must hold every view id that initView looks up, or the casts and the calls on
		// the results fail.
		setContentView(R.layout.good_resources_intelligent_top_b5);
		
		
		initView();
		
		
		initData();

		initEvent();
		
		backkeyExit = false;
		
		BaseApplication.IsClickTopicItem = false;

	}
	  @Override
		public void initView() {
			super.initView();
			
			
			 radbtn_all  =(RadioButton)  findViewById(R.id.resources_radbtn_all_top_id);
			 // Each tag is the array slot for that button's list: 2 (all) selects
			 // pullToRefreshListView[2], 1 the month list, 0 the seven-day list.
			 radbtn_all.setTag(2);
	    	 radbtn_month= (RadioButton)  findViewById(R.id.resources_radbtn_this_month_id);
	    	 radbtn_month.setTag(1);
	    	 radbtn_new_7day= (RadioButton)  findViewById(R.id.resources_radbtn_near_sevenday_id);
	    	 radbtn_new_7day.setTag(0);
			 
			 // Slot order is fixed as 0 seven-day, 1 month, 2 all, and must match the radio tags
			 // above.
			 pullToRefreshListView = new PullToRefreshListView[3];
				listviews = new ListView[3];
				pullToRefreshListView[0] = (PullToRefreshListView) findViewById(R.id.good_resources_list_7day);
				pullToRefreshListView[1] = (PullToRefreshListView) findViewById(R.id.good_resources_list_month);
				pullToRefreshListView[2] = (PullToRefreshListView) findViewById(R.id.good_resources_list_all);
				listviews[0] = pullToRefreshListView[0].getRefreshableView();
				listviews[1] = pullToRefreshListView[1].getRefreshableView();
				listviews[2] = pullToRefreshListView[2].getRefreshableView();
				
			
			
			 // Slots start null; readListView fills a slot with a footer the first time that list
			 // is built.
			 bottomview = new View[3];
		}
	  
	    @Override
		public void initData() {
			super.initData();
			
			forumid = UPreference.getInt(act, "forumid", 0);
			
			String title = getIntent().getStringExtra("title");
			
			if(TextUtils.isEmpty(title)){
				setHeadtitle("资源达人");
			}else{
				setHeadtitle(title);
			}
			
			// Allocated here, so readListView(0) must come after it, and initView must already
			// have filled the view arrays that readListView uses.
			mytrade = new MyGoodBigGunFillListView[3];
			readListView(0);
			
		}
	  
	    @Override
		public void initEvent() {
			super.initEvent();
			
			//按钮事件
			radbtn_new_7day.setOnClickListener(radioClickEvent);
			radbtn_month.setOnClickListener(radioClickEvent);
			radbtn_all.setOnClickListener(radioClickEvent);
			
			
		}

	    
	    View.OnClickListener radioClickEvent = new View.OnClickListener() {
			public void onClick(View v) {
				// 单选
				try {
					
					// A view without an Integer tag throws here, and the catch below swallows it,
					// leaving the tab unchanged.
					int index = (Integer) v.getTag();

					last_tabindex = cur_tabindex;
					cur_tabindex = index;

					// Tapping the tab that is already shown is ignored, so the list is not hidden
					// and shown again.
					if (last_tabindex != cur_tabindex) {

						showListView(index);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		
		//重写底部view
		@Override
		protected BottomLinearLayout setBottomView(ListView listview) {
			// Returns null when listview is null or inflating fails, because the exception is
			// swallowed; callers store that null as the footer.
			BottomLinearLayout bl = null;
			if (listview != null) {
				 
				
	            try {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

					// Inflated with no parent, then attached only through addFooterView.
					bl = (BottomLinearLayout) inflater.inflate(R.layout.flea_market_loading, null);

					bl.showBottomNext(null);
	               
	                listview.addFooterView(bl);

					
				} catch (Exception e) {
				
				}
	            
			}
			
			return bl;
		}

	  
		
		public void showEmptyLayout(boolean isshow,String text){
			
		}
		
		 @Override
			public void onClick(View v) {
			}

		private void startLoadImgs() {
			try {
				CIM.from(context).Restore();
				if (adapter != null) {
					System.out.println("----------onscrool后-----------开始加载图片-----------------");
					adapter.startLoadLimitItems(listView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		private boolean isread = false;
		
		private void readListView(final int index) {
			
		
			
			
			if (mytrade[index] == null) {
				// Maps slot to type id: index 0 gives 1 and index 2 gives 3, and the same value is
				// passed for all three setParams arguments.
				final int typeid = index + 1;
				if(isread==false){
					isread=true;
				}
				// Removes any footer left from an earlier build before adding a new one, so a list
				// rebuilt after an error does not gain a second footer.
				SystemUtil.removeFooterView(listviews[index], bottomview[index]);
				
				
				bottomview[index] = setBottomView(listviews[index]);
				mytrade[index] = new MyGoodBigGunFillListView(act,
						pullToRefreshListView[index], listviews[index],
						bottomview[index], pool);
				mytrade[index].setParams(typeid, typeid, typeid);
				mytrade[index]
						.setOnErrorListener(new MyGoodBigGunFillListView.FillListViewError() {

							@Override
							public void onError(String errorText) {
								
								// Clearing the slot makes the next showListView for this tab go
								// through readListView and build a fresh filler.
								mytrade[index] = null;
								listviews[index].setVisibility(View.GONE);
								pullToRefreshListView[index]
										.setVisibility(View.GONE);
								showError(errorText, true,
										R.drawable.leuxn_ico_wifi_gray);
							}

						});
				mytrade[index]
						.setOnEmptyListener(new MyGoodBigGunFillListView.FillListViewEmpty() {

							@Override
							public void onEmpty(String emptyText) {
								// Unlike onError this keeps the filler, so a later switch back
								// takes the isEmpty branch of showListView and shows errorMsg.
								listviews[index].setVisibility(View.GONE);
								pullToRefreshListView[index]
										.setVisibility(View.GONE);
								showError(emptyText, true);
							}

						});
			}
			// Runs for new and cached fillers alike, so every call to readListView triggers read()
			// again.
			listviews[index].setVisibility(View.VISIBLE);
			pullToRefreshListView[index].setVisibility(View.VISIBLE);
			mytrade[index].read();
		}
		
		
		private void showListView(int index) {

			Log.v(TAG, "showListView:"+index);
			// Hides every list first so that only the chosen one is made visible below.
			for (int i = 0; i < listviews.length; i++) {
				listviews[i].setVisibility(View.GONE);
				pullToRefreshListView[i].setVisibility(View.GONE);
				
				
				
			}
			
			if (mytrade[index] == null) {
				readListView(index);
				
			} else if (!mytrade[index].isEmpty()) {

				if (!SystemUtil.isNetworkAvilable(context)) // 判断网络情况
				{
					// When offline, the no-network message appears only if the list has no rows;
					// rows already loaded stay visible.
					if (listviews[index].getCount() <= 0) {
						showError(R.string.public_text_no_network, true,
								R.drawable.leuxn_ico_wifi_gray);
					} else {
						hideError();
						listviews[index].setVisibility(View.VISIBLE);
						pullToRefreshListView[index].setVisibility(View.VISIBLE);
					}

				} else {
					hideError();
					listviews[index].setVisibility(View.VISIBLE);
					pullToRefreshListView[index].setVisibility(View.VISIBLE);
				}
			} else {
				// The filler has reported empty, so its stored message is shown instead of the
				// list.
				showError(mytrade[index].errorMsg, true);
			}
		}
		
}
