/*
 * Drives a pull-to-refresh list of users for one type id, fetching 10 rows per page through
 * GoodResourceOperate and appending them to a GoodBigGunAdapter. Pull-to-refresh resets paging and
 * reloads from page 1, and stopping a scroll at the last row asks for the next page. Both paths go
 * through read, and isreading keeps it to one request at a time. The adapter is created on the
 * first successful page and dropped on refresh. An empty first page hides the list and notifies
 * the empty listener; a missing network on page 1 goes to the error listener.
 */
package com.solrano.sjbj.adapter;

import android.app.Activity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrano.sjbj.R;
import com.solrano.sjbj.task.CommonTask;
import com.solrano.sjbj.task.OnTaskListener;
import com.solrano.sjbj.task.PullToRefreshTask;
import com.solrano.sjbj.util.CIM;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.data.GoodResourceOperate;
import com.solrano.sjgslib.pagebean.ResourceGoodUserPageBean;

import java.util.concurrent.ExecutorService;

public class MyGoodBigGunFillListView {
	private Activity act;
	private PullToRefreshListView pullToRefreshListView;
	private ListView lv;
	private View bottomview;
	private ExecutorService pool;

	/**
	 * Set true when a request starts and false when it ends; read and the scroll listener skip new
	 * requests while it is true.
	 */
	private boolean isreading = false;
	private boolean isover = false;
	/**
	 * Next page to request, starting at 1; read increments it only after a page returns rows, and
	 * a pull refresh resets it to 1.
	 */
	private int page = 1;
	private final int PAGE_SIZE = 10;
	private String TAG = "MyGoodBigGunFillListView";
	private int typeid = 0;
	private FillListViewError errorListener = null;
	private FillListViewEmpty emptylistener = null;
	private CommonTask commonTask = null;
	public GoodBigGunAdapter adapter = null;
	/**
	 * False only after the first page came back with no rows; isEmpty reports its inverse.
	 */
	private boolean hasdata = true;
	public String errorMsg = "";

	public MyGoodBigGunFillListView(Activity _act,
			PullToRefreshListView _pullToRefreshListView, ListView _listview,
			View _bottomview, ExecutorService _pool) {
		act = _act;
		pullToRefreshListView = _pullToRefreshListView;
		lv = _listview;
		bottomview = _bottomview;
		pool = _pool;
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Stamps the refresh header with the current date and time before
						// reloading.
						String label = DateUtils.formatDateTime(act
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						PullToRefreshTask ptrTask = new PullToRefreshTask(act);
						ptrTask.setContext(act)
								.setPullToRefreshListView(pullToRefreshListView);
						ptrTask.setListener(
								new PullToRefreshTask.PullToRefreshWork() {
									@Override
									public void onCompleted() {
									}

									@Override
									public void doWorking() {
										// Resetting first makes read ask for page 1 and build a
										// new adapter instead of appending to the old rows.
										initListViewPage();// 初始化状态
										read(true);
									}
								}).exec();
					}
				});
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 0
					// Visible rows get their images started whenever scrolling stops, whether or
					// not the end is reached.
					startLoadImgs();
					// True when the last row is on screen, which is the cue to fetch the next
					// page.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						Log.v(TAG, "滚到了最底部,可以读取数据了");
						if (!isreading) {
							read();
						}
					}
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				;
			}
		});
	}

	public MyGoodBigGunFillListView setNewmsg(View _newmsg) {
		return this;
	}

	public MyGoodBigGunFillListView setOnErrorListener(
			FillListViewError _errorListener) {
		errorListener = _errorListener;
		return this;
	}

	public MyGoodBigGunFillListView setOnEmptyListener(
			FillListViewEmpty _emptylistener) {
		emptylistener = _emptylistener;
		return this;
	}

	public MyGoodBigGunFillListView setPage(int _page) {
		page = _page;
		return this;
	}

	/**
	 * Only the type id is kept; it is the filter read passes to the query.
	 */
	public MyGoodBigGunFillListView setParams(int _flag, int _typeid, int _userid) {
		typeid = _typeid;
		return this;
	}

	private void showLoading() {
		Msg.showdialog(act, "正在加载中...");

	}

	private void hideLoading() {
		Msg.hideDialog();
	}

	private void showError(String tip) {
		if (errorListener != null)
			errorListener.onError(tip);
	}

	public void loadOver() {
		isover = true;
	}

	public boolean isEmpty() {
		return !hasdata;
	}

	private void initListViewPage() {
		isreading = false;
		isover = false;
		page = 1;
		adapter = null;
	}

	public void read() {
		read(false);
	}

	/**
	 * The flag marks a pull refresh, in which case the loading dialog is neither shown nor hidden
	 * here.
	 */
	public void read(boolean ispullRefresh) {
		if (!isreading) {
			if (page == 1) {// 如果是第一页，检测网络并显示转圈等待
				// Only page 1 checks the network, and only when an error listener is set; without
				// one the request goes ahead.
				if (!SystemUtil.isNetworkAvilable(act) && errorListener != null) {
					errorListener.onError(act
							.getString(R.string.public_text_no_network));
					return;
				}
				if (!ispullRefresh)
					showLoading();
			}
			Log.v(TAG, "read   page:" + page);
			// 显示加载更多...
			SystemUtil.showListViewBottom(lv, bottomview);
			new CommonTask().setListener(new OnTaskListener() {
				// Filled by onTaskDo and read in onTaskOver; while it is null, onTaskOver takes
				// the else branch and only hides the dialog and footer.
				ResourceGoodUserPageBean bean;

				@Override
				public void onTaskStart() {
					isreading = true;
				}

				@Override
				public void onTaskOver(Object val) {
					isreading = false;
					if (bean != null)
						Log.v(TAG, "msg:" + bean.errortype + "--" + bean.msg + "    ");
					if (bean != null && bean.errortype == 0) {
						if (adapter == null) {
							adapter = new GoodBigGunAdapter(act, pool);
							lv.setAdapter(adapter);
						}
						// Automatic first-page image loading is switched on only when the rows
						// being added are page 1, since page still holds the requested number
						// here.
						if (page >= 2)
							adapter.setAutoLoadFirstPageImgs(false);
						else
							adapter.setAutoLoadFirstPageImgs(true);
						// 显示到列表
						boolean empty = false;
						if (bean.userlist != null && bean.userlist.size() > 0) {
							page++;
							hasdata = true;
							adapter.addList(bean.userlist);
							adapter.notifyDataSetChanged(); // only when rows came: a redraw resets the rows' loaded avatars
						} else {
							// Only an empty page 1 counts as empty; an empty later page leaves the
							// rows shown and hasdata true.
							empty = page == 1 ? true : false;
							hasdata = empty ? false : true;
						}
						pullToRefreshListView.setVisibility(View.VISIBLE);
						lv.setVisibility(View.VISIBLE);
						if (!ispullRefresh)
							Msg.hideDialog();
						// Hiding the list and reporting emptiness happens only when an empty
						// listener is set.
						if (empty && emptylistener != null) {
							hasdata = false;
							pullToRefreshListView.setVisibility(View.GONE);
							lv.setVisibility(View.GONE);
							errorMsg = "没有找到记录";
							emptylistener.onEmpty(errorMsg);
							System.out.println("myself, 没有数据");
						}
						// Multiplying by 1.0 forces floating division so ceil rounds up, e.g.
						// total 25 and pagesize 10 give ceil(2.5) = 3; page was already advanced
						// above, so this compares against the next page number.
						if (page >= Math.ceil(bean.total / (bean.pagesize * 1.0))) {
							loadOver();
						}
						lv.setVisibility(View.VISIBLE);
					} else {
						if (bean != null)
							Log.v(TAG, "msg:" + bean.errortype + "--" + bean.msg);
						if (!ispullRefresh)
							Msg.hideDialog();
					}
					// 隐藏加载更多...
					SystemUtil.hideListViewBottom(lv, bottomview);
				}

				@Override
				public void onTaskDo() {
					GoodResourceOperate goodResOperate = new GoodResourceOperate(act);
					bean = goodResOperate.GetResourceGoodUser(typeid, page,
							PAGE_SIZE, 0);
					Log.v(TAG, "read  typeid:" + typeid);
				}
			}).execute();
		}

	}

	/**
	 * Only shows the bottom loading view when the list has data and this is not a pull refresh; it
	 * starts no request.
	 */
	public void read(boolean ispullRefresh, String s) {
		if (!isEmpty()) { // 列表不为空时
			if (!ispullRefresh)
				SystemUtil.showListViewBottom(lv, bottomview); // 显示加载更多
		}

	}

	/**
	 * Any exception from restoring or loading images is printed and swallowed, so the scroll
	 * callback does not throw.
	 */
	private void startLoadImgs() {
		try {
			CIM.from(act).Restore();
			if (adapter != null) {
				System.out.println("----------onscrool后-----------开始加载图片-----------------");
				adapter.startLoadLimitItems(lv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface FillListViewError {
		void onError(String msg);
	}

	public interface FillListViewEmpty {
		void onEmpty(String msg);
	}
}
