/*
 * Shows a forum's special topics 20 at a time and loads the next page when scrolling stops at the
 * bottom. onCreate runs initView (reads the extras and attaches the bottom view), then initEvent
 * (the scroll and retry listeners), then initData (the header title and the first read). read()
 * starts a ZtTask for pageindex. Its listener either shows an error, or steps pageindex back and
 * keeps the list, or creates or extends the adapter. The isreading and isover flags together keep
 * the scroll listener from starting a second load, or any load after the last page.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solrano.sjbj.adapter.SimpleItemAdapter;
import com.solrano.sjbj.task.ZtTask;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.pagebean.ZtListPageBean;

/**
 * The special topics (专题) of one forum, paged; the next page loads when the list stops at its
 * bottom. A row opens FilterResAct with the topic's ztid and the forumid (SimpleItemAdapter).
 * Extras: forumid int, title String.
 */
public class ZtListAct extends BaseActivity {
	private ListView listview;
	private View bottomview;
	private SimpleItemAdapter adapter;
	private int forumid;
	private String title;
	private int pageindex = 1;
	private int pagesize = 20;
	private boolean isreading = false;
	private boolean isover = false;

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
		// A missing extra leaves forumid at 0, and that value is still sent to the task.
		forumid = intent.getIntExtra("forumid", 0);
		title = intent.getStringExtra("title");
		listview = (ListView) findViewById(R.id.phone_ace_list_b2_public_id);
		bottomview = setBottomView(listview);
		initPool();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// This fires only when the list is idle with its last position visible, nothing is
				// loading and more pages remain. pageindex is raised before read() so the task
				// asks for the new page; onOver lowers it again if that page fails.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !isreading && !isover) {
					pageindex++;
					read();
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
				// The retry layout reads the current pageindex again, which is still 1 after a
				// first-page error.
				read();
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

	/**
	 * Only the first page checks the network and shows the blocking dialog; later pages show only
	 * the bottom view.
	 */
	private void read() {
		if (isreading)
			return;
		if (pageindex == 1) {
			if (!SystemUtil.isNetworkAvilable(context)) {
				showError(R.string.public_text_no_network, true, R.drawable.leuxn_ico_wifi_gray);
				return;
			}
			Msg.showdialog(act, "正在加载中...");
		}
		isreading = true;
		ZtTask task = new ZtTask(act);
		task.setContext(context).setForumid(forumid).setPage(pageindex).setPagesize(pagesize);
		task.setListener(new ZtTask.ZtLoadListener() {
			@Override
			public void onOver(ZtListPageBean result) {
				// A failed later page steps pageindex back, so the next idle scroll at the bottom
				// asks for the same page again.
				if (result == null) {
					if (pageindex == 1)
						showError("没有找到数据", false);
					else
						pageindex--;
				} else if (result.errortype > 0) {
					if (pageindex == 1) {
						showError(result.msg, false);
					} else {
						pageindex--;
						Msg.show(context, result.msg);
					}
				} else if (pageindex == 1 && (result.list == null || result.list.size() == 0)) {
					showError("没有找到数据", false);
					isover = true;
				} else {
					hideError();
					if (adapter == null) {
						adapter = new SimpleItemAdapter(context, SimpleItemAdapter.ZtItem);
						adapter.setForumid(forumid);
						adapter.setList(result.list);
						listview.setAdapter(adapter);
					} else {
						adapter.add(result.list);
						adapter.update();
					}
					// The result's pagesize is tested first so the division never runs with zero.
					// For example, total 45 and pagesize 20 give ceil(2.25) = 3, so isover becomes
					// true once page 3 is shown.
					if (result.list == null || result.list.size() == 0 || result.pagesize <= 0
							|| pageindex >= Math.ceil((double) result.total / result.pagesize))
						isover = true;
					listview.setVisibility(View.VISIBLE);
				}
				// Cleared on every branch; otherwise both the scroll trigger and the retry would
				// stay blocked.
				isreading = false;
				Msg.hideDialog();
				SystemUtil.hideListViewBottom(listview, bottomview);
			}
		});
		// The bottom view is shown before exec so that onOver's hide always follows it.
		SystemUtil.showListViewBottom(listview, bottomview);
		task.exec();
	}
}
