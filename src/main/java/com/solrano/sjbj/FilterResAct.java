/*
 * Shows a paged list of topics filtered by the forum, type, topic, answer and software-class
 * values from the launching intent. read builds a TopicTask for pageindex, and its listener
 * creates or extends the TopicAdapter. The scroll listener requests the next page when the last
 * row is reached. Pull-to-refresh resets paging so the next result builds a fresh adapter.
 * pageindex, isreading and isover together gate loading.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrano.sjbj.adapter.TopicAdapter;
import com.solrano.sjbj.task.PullToRefreshTask;
import com.solrano.sjbj.task.TopicTask;
import com.solrano.sjbj.util.CIM;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.bean.TopicBean;
import com.solrano.sjgslib.pagebean.TopicListPageBean;

import java.util.List;

public class FilterResAct extends BaseActivity {
	private ListView listview;
	private PullToRefreshListView pullToRefreshListView;
	private View bottomview;
	/**
	 * 1-based page of the latest request; stepped back when a later page fails.
	 */
	private int pageindex = 1;
	/**
	 * True while a request is in flight, and left true after the last page so later reads return
	 * at once.
	 */
	private boolean isreading = false;
	private boolean isover = false;

	private TopicAdapter adapter;

	private int forumid;
	private int typeid;
	private int ztid;
	private int bibleanswer;
	private String title;
	private int softtype = 0;
	private int classid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_ace_b1_new_post);
		backkeyExit = false;// 不需要按两次退出对话框
		initView();
		initEvent();
		initData();
	}

	@Override
	protected void initView() {
		super.initView();
		Intent intent = getIntent();
		forumid = intent.getIntExtra("forumid", 0);
		title = intent.getStringExtra("title");
		typeid = intent.getIntExtra("typeid", 0);
		ztid = intent.getIntExtra("ztid", 0);
		bibleanswer = intent.getIntExtra("bibleanswer", 0);
		softtype = intent.getIntExtra("softtype", 0);
		classid = intent.getIntExtra("classid", 0);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.phone_ace_list_new_post_id);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						PullToRefreshTask task = new PullToRefreshTask(act);
						task.setContext(context).setPullToRefreshListView(
								pullToRefreshListView);
						task.setListener(new PullToRefreshTask.PullToRefreshWork() {
							@Override
							public void doWorking() {
								// Reset first so page 1 is requested and the result replaces the
								// adapter instead of appending.
								initListViewPage();
								read(true);
							}

							@Override
							public void onCompleted() {
							}
						}).exec();
					}
				});
		listview = pullToRefreshListView.getRefreshableView();
		bottomview = setBottomView(listview);
		initPool();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动时锁住图片加载；停止滚动时解锁，到底部时加载下一页。
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					CIM.from(context).UnLock(listview);
					// Last row visible; pageindex advances only when no request is running, so
					// each bottom reach triggers at most one read.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {// 读取数据
						startLoadImgs();
						Log.v(HXY, "滚到了最底部,可以读取数据了");
						if (!isreading) {
							pageindex++;
							read();
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					CIM.from(context).Lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					CIM.from(context).Lock();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Tapping the error page retries the current page.
		setClickErrorLayoutListener(new ClickErrorLayout() {

			@Override
			public void onClick() {
				read();
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		if (headtitle != null && !TextUtils.isEmpty(title)) {
			headtitle.setText(title);
		}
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

	/** 从第一页开始加载,重置总数 */
	public void initListViewPage() {
		isreading = false;
		pageindex = 1;
		isover = false;
		adapter = null;
	}

	/** 读数据 */
	public void read() {
		read(false);
	}

	/** 读数据 */
	public void read(final boolean ispullRefresh) {
		if (isreading) {
			return;
		}
		isreading = true;
		// Network check and loading dialog apply only to a normal first-page load, since
		// pull-to-refresh shows its own indicator. Offline, isreading is reset so a retry from the
		// error page can run.
		if (pageindex == 1 && !ispullRefresh) {
			if (!SystemUtil.isNetworkAvilable(context)) {
				showError(R.string.public_text_no_network, true,
						R.drawable.leuxn_ico_wifi_gray);
				// 允许点击错误页后重新读取
				isreading = false;
				return;
			}
			showLoading();
		}
		hideError();
		TopicTask task = new TopicTask(act);
		task.setPage(pageindex).setForumid(forumid).setTypeid(typeid)
				.setContext(context);
		task.setZtid(ztid).setBibleanswer(bibleanswer).setSoftClassid(softtype, classid);
		task.setListener(new TopicTask.TopicLoadListener() {

			@Override
			public void onOver(TopicListPageBean result) {
				// A server error on page 1 replaces the list with the error page; on later pages
				// loaded rows stay and only a message is shown.
				if (result != null && result.errortype > 0) {
					if (pageindex == 1) {
						listview.setVisibility(View.GONE);
						showError(result.msg, false);
					} else {
						Msg.show(context, result.msg);
					}
				} else if (result != null) {
					List<TopicBean> list = result.topiclist;
					if (list != null && list.size() != 0) {
						// adapter is null on the first success and after initListViewPage, so a
						// refresh starts a new adapter rather than adding to old rows.
						if (adapter == null) {
							adapter = new TopicAdapter(FilterResAct.this,
									listview, pool);
							adapter.setList(list);
							adapter.setAutoLoadFirstPageImgs(true);
							listview.setAdapter(adapter);
						} else {
							adapter.add(list);
							adapter.update();
						}
						// Automatic image loading of the first screen is enabled only for page 1.
						if (pageindex >= 2) {
							adapter.setAutoLoadFirstPageImgs(false);
						} else {
							adapter.setAutoLoadFirstPageImgs(true);
						}
						listview.setVisibility(View.VISIBLE);
					} else {
						showError("没有找到数据", true);
					}

					// With total 45 and pagesize 20, ceil(2.25) = 3, so loading page 3 sets
					// isover.
					if (pageindex >= Math.ceil((double) result.total
							/ (double) result.pagesize)) {// 假如请求下一页且大于等于实际页数时，判定到达最后一页
						loadOver();
					}
				}
				// A failed later page steps back, so a failed page 3 returns pageindex to 2 and
				// the next bottom scroll asks for 3 again.
				if ((result == null || result.errortype > 0) && pageindex > 1)
					pageindex--;
				// Once isover is set, isreading stays true and blocks every read until
				// initListViewPage clears it.
				if (!isover) {
					isreading = false;
				}
				if (!ispullRefresh) {
					hideLoading();
				}
				SystemUtil.hideListViewBottom(listview, bottomview);
			}

		});
		// Footer shows while the request runs; onOver hides it on every outcome.
		SystemUtil.showListViewBottom(listview, bottomview);
		task.exec();
	}

	/** 启动加载图片,先还原读写锁 */
	private void startLoadImgs() {
		// Restores the image-loading lock before loading images for visible rows; an exception is
		// printed and loading skipped.
		try {
			CIM.from(context).Restore();
			if (adapter != null) {
				adapter.startLoadLimitItems(listview);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
