/*
 * Shows a paged forum list for the "ppid" and "typeid" passed in the starting Intent, loading each
 * page with ForumListTask and showing it through ForumAdapter. onCreate wires the views, listeners
 * and first load in that order, and read() is the single entry point for every load: the first
 * page, each further page when the list is scrolled to its bottom, and retries from the error
 * layout. The fields isreading, isover and pageindex are shared between the scroll listener and
 * the task callback so that only one request runs at a time and paging stops after the last page.
 * When typeid is 2, the list also offers clearing all records through ForumAdo.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solrano.sjbj.adapter.ForumAdapter;
import com.solrano.sjbj.task.ForumListTask;
import com.solrano.sjbj.util.CIM;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.cache.ForumAdo;
import com.solrano.sjgslib.pagebean.ForumListPageBean;

public class ForumListAct extends BaseActivity {
	private ListView listview;
	private ForumAdapter adapter;
	private View bottomview;
	private View clear_history_layout;
	private View phone_ace_hislist_clear;// 清除所有按钮
	/**
	 * Also passed to ForumListTask and ForumAdapter; only the value 2 reveals the clear control,
	 * skips the network check on the first page and gets the empty-record screen.
	 */
	private int typeid;// 2为历史
	/**
	 * Set just before a task starts and cleared in its callback, except once isover is set, so
	 * after the last page it stays true and blocks every further read.
	 */
	private boolean isreading = false;
	private boolean isover = false;
	/**
	 * 1-based page to request next; the scroll listener raises it before calling read(), and the
	 * callback lowers it again when a later page fails.
	 */
	private int pageindex = 1;
	private int ppid;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_ace_list_b2);
		backkeyExit = false;
		initView();
		initEvent();
		initData();
	}

	@Override
	protected void initView() {
		super.initView();
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		ppid = intent.getIntExtra("ppid", 0);
		typeid = intent.getIntExtra("typeid", 0);
		listview = (ListView) findViewById(R.id.phone_ace_list_b2_public_id);
		bottomview = setBottomView(listview);
		phone_ace_hislist_clear = (View) findViewById(R.id.phone_ace_hislist_clear);
		if (typeid == 2)
			phone_ace_hislist_clear.setVisibility(View.VISIBLE);
		clear_history_layout = (View) findViewById(R.id.clear_history_layout);
		initPool();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		if (typeid == 2)
			if (clear_history_layout != null)
				clear_history_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {// 清空浏览记录
						final DialogBox dialogbox = new DialogBox(act,
								"亲,确定要清空访问记录吗?");
						dialogbox
								.setListener(new DialogBox.OnDialogBoxButtonClick() {
									@Override
									public void onCancel() {
										dialogbox.dialogMiss();
									}

									@Override
									public void onOk() {
										// Deleting only changes storage, so the list is hidden and
										// the empty message is shown by hand instead of reloading.
										new ForumAdo(context)
												.delVisitRecord(0);
										listview.setVisibility(View.GONE);
										showError(
												R.string.ace_text_sorry_nothing_visit,
												true);
										Msg.show(context, "记录清空成功");
										dialogbox.dialogMiss();
									}
								});
					}
				});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {// 滚动监听
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					CIM.from(context).Lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					CIM.from(context).UnLock(listview);
					// True only when the final row is on screen, so reaching the end of the list
					// is what triggers the next page.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						Log.v(HXY, "滚到了最底部,可以读取数据了");
						if (!isreading) {
							// Raised before read() so the task asks for the following page; with a
							// read already running nothing changes.
							pageindex++;
							read();
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					CIM.from(context).Lock();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});

		setClickErrorLayoutListener(new ClickErrorLayout() {
			@Override
			public void onClick() {
				// A failed first page leaves pageindex at 1, so a retry repeats the initial load,
				// including its network check.
				ForumListAct.this.read();
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		if (headtitle != null && !TextUtils.isEmpty(title))
			headtitle.setText(title);
		read();
	}

	private void showLoading() {
		Msg.showdialog(act, "正在加载中...");
	}

	private void hideLoading() {
		Msg.hideDialog();
	}

	private void loadOver() {
		isover = true;
	}

	private void read() {
		if (isreading)
			return;

		// Only the first page checks the network and shows the blocking dialog; later pages show
		// just the list footer.
		if (pageindex == 1) {
			if (typeid != 2 && !SystemUtil.isNetworkAvilable(context)) {
				showError(R.string.public_text_no_network, true,
						R.drawable.leuxn_ico_wifi_gray);
				return;
			}
			showLoading();
		}
		isreading = true;
		ForumListTask task = new ForumListTask(act);
		task.setContext(context).setType(typeid).setPpid(ppid)
				.setPage(pageindex);
		task.setListener(new ForumListTask.ForumListListener() {
			@Override
			public void onOver(ForumListPageBean result) {
				// An empty first page of records gets its own empty screen, and the clear control
				// is hidden because there is nothing to clear.
				if (result != null && typeid == 2 && pageindex == 1
						&& result.list != null && result.list.size() == 0) {
					showError(R.string.ace_text_sorry_nothing_visit, true,
							R.drawable.phone_ace_img_no_visit_record);
					if (clear_history_layout != null)
						clear_history_layout.setVisibility(View.GONE);
				} else if (result != null && result.errortype > 0) {
					// A failing first page replaces the list with the error, while a failing later
					// page only shows a toast so the rows already loaded stay visible.
					if (pageindex == 1)
						showError(result.msg, false);
					else
						Msg.show(context, result.msg);
				} else if (result != null) {
					// The first good result creates and attaches the adapter; later pages are
					// appended to it.
					if (adapter == null) {
						adapter = new ForumAdapter(context, typeid);
						adapter.setList(result.list);
						listview.setAdapter(adapter);
					} else {
						adapter.add(result.list);
						adapter.update();
					}
					// The cast avoids integer division: total 45 with pagesize 20 gives ceil(2.25)
					// = 3, so loading page 3 ends paging.
					if (pageindex >= Math.ceil((double) result.total
							/ result.pagesize))
						loadOver();
					listview.setVisibility(View.VISIBLE);
				}
				// Undoes the scroll listener's increment so the same page is asked for again on
				// the next scroll to the bottom.
				if ((result == null || result.errortype > 0) && pageindex > 1)
					pageindex--;
				if (!isover)
					isreading = false;
				hideLoading();
				SystemUtil.hideListViewBottom(listview, bottomview);
			}
		});
		// The footer is shown before the task starts and is hidden again in its callback.
		SystemUtil.showListViewBottom(listview, bottomview);
		task.exec();
	}

}
