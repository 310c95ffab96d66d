/*
 * Shows a paged list of topics fetched through GoodResourceOperate, where the integer type extra
 * from the launching Intent picks which query runs and with which extras. onCreate calls initView,
 * initData and initEvent in that order: initData needs the listView and footer made in initView,
 * then requests the first page and attaches the adapter. Scrolling to the bottom while idle calls
 * read() for the next page, and pull-to-refresh fetches page 1 again and replaces the list. The
 * two paths share topicList, page, isreading and readGeneration, so a finished refresh makes any
 * read() still in flight drop its result.
 */
package com.solrano.sjbj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrano.common.utils.UPreference;
import com.solrano.lexunspecalwindow.customerview.BottomLinearLayout;
import com.solrano.sjbj.adapter.GoodTopicAdapter;
import com.solrano.sjbj.task.CommonTask;
import com.solrano.sjbj.task.OnTaskListener;
import com.solrano.sjbj.task.PullToRefreshTask;
import com.solrano.sjbj.util.CIM;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.bean.TopicBean;
import com.solrano.sjgslib.data.GoodResourceOperate;
import com.solrano.sjgslib.pagebean.TopicListPageBean;

import java.util.ArrayList;
import java.util.List;

public class GoodRESListActivity extends BaseActivity implements View.OnClickListener {
	PullToRefreshListView pullToRefreshListView;
	ListView listView;
	BottomLinearLayout bottomview;

	GoodTopicAdapter adapter;
	String TAG = "GoodRESListActivity";

	/**
	 * Number of items asked for in every request, both by read() and by the refresh task.
	 */
	final int PAGE_SIZE = 15;
	/**
	 * Next page that read() will request. It goes up by one only after a non-empty successful
	 * load, and a finished refresh sets it to 2.
	 */
	int page = 1;
	LinearLayout id_empty_list_ly;
	int activity_id = 9;
	/**
	 * The adapter is built on this same list, so changes made here appear after
	 * notifyDataSetChanged().
	 */
	List<TopicBean> topicList = new ArrayList<TopicBean>();
	GoodResourceOperate gd = new GoodResourceOperate(this);
	String searchString = "";
	int forumid;
	int type;
	int recommendSid;// 传给服务器的参数
	int userid;
	// 分类
	int classid;// 该值如果是软件则对应classid
	int softtype;// 该值如果是软件则对应typeid

	/**
	 * Set in onTaskStart and cleared when a read finishes or a refresh completes. read() checks it
	 * so that two page loads do not overlap.
	 */
	boolean isreading = false;
	// Bumped by each pull-to-refresh; a read() started before it drops its result.
	int readGeneration = 0;

	/**
	 * Values for the type extra. Each query branch compares against them, and a type that matches
	 * no branch leaves bean null, so nothing is added.
	 */
	public static final int type_topic_search = 1;
	public static final int type_topic_daren = 2;
	public static final int type_topic_all_res = 3;
	public static final int type_topic_recommend = 4;
	public static final int type_topic_subject = 5;
	public static final int type_topic_biggun = 6;
	public static final int type_topic_soft_category = 7;
	public static final int type_topic_soft_game = 8;

	final int REFESH_DATA = 10;
	@SuppressLint("HandlerLeak")
	Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFESH_DATA:

				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_resources_his_b5_1);
		initView();
		initData();
		initEvent();
		backkeyExit = false;
		BaseApplication.IsClickTopicItem = false;

	}

	@Override
	public void initView() {
		super.initView();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.good_resources_his_list_id);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// The task calls doWorking for the network call, then onCompleted to update the
				// list.
				PullToRefreshTask task = new PullToRefreshTask(GoodRESListActivity.this);
				task.setContext(GoodRESListActivity.this)
						.setPullToRefreshListView(pullToRefreshListView);
				task.setListener(new PullToRefreshTask.PullToRefreshWork() {

							TopicListPageBean bean;
							List<TopicBean> tmplist;

							@Override
							public void doWorking() {
								Log.v(TAG, "onTaskDo   page:" + page + "  --forumid" + forumid);
								if (type == type_topic_search) {
									// Every refresh branch asks for page 1, whatever the current
									// page is.
									bean = gd.GetResourceGoodSearch(0, forumid, searchString, 0, 1, PAGE_SIZE, 0);
								} else if (type == type_topic_all_res) {
									bean = gd.GetResourceGood(0, forumid, 0, 0, 0, 1, PAGE_SIZE, 0);
								} else if (type == type_topic_recommend || type == type_topic_subject) {
									Log.v(TAG, "获取推荐帖子列表：typeid--" + recommendSid);
									bean = gd.GetResourceGoodByZt(recommendSid, 1, PAGE_SIZE, 0);
								} else if (type == type_topic_biggun) {
									Log.v(TAG, "获取达人帖子列表：typeid-sid-" + recommendSid);
									bean = gd.GetResourceGoodByUser(userid, 1, PAGE_SIZE, 0);
								} else if (type == type_topic_soft_category) {
									Log.v(TAG, "软件 game ：softtype--" + softtype + "|classid : " + classid);
									bean = gd.GetResourceGood(0, forumid, softtype, classid, 1, 1, PAGE_SIZE, 0);
								}else if (type == type_topic_soft_game) {
									bean = gd.GetResourceGood(0, forumid, softtype, 0, classid, 1, PAGE_SIZE, 0);
								}
								if (bean != null) {
									Log.v(TAG, "page:" + page + "--size:" + PAGE_SIZE + "--result:msg:" + bean.msg);
									// A list is kept only when errortype is 0. Otherwise tmplist
									// stays null and onCompleted leaves the shown list as it is.
									if (bean.errortype == 0) tmplist = bean.topiclist;
								}
							}

							@Override
							public void onCompleted() {
								isreading = false;
								// For example, a read() that started with generation 0 sees 1 here
								// in its onTaskOver, returns early, and so cannot append stale
								// rows to the refreshed list.
								readGeneration++;

								if (tmplist != null) {
									// Page 1 is now on screen, so the next scroll load asks for
									// page 2.
									page = 2;
									topicList.clear();
									topicList.addAll(tmplist);
									adapter.setAutoLoadFirstPageImgs(true);
									adapter.notifyDataSetChanged();

								}
							}
						}).exec();
			}
		});

		listView = pullToRefreshListView.getRefreshableView();
		// The footer is added here, before initData calls setAdapter, because older ListView
		// versions accept footers only before an adapter is set.
		bottomview = setBottomView(listView);

	}

	@Override
	public void initData() {
		super.initData();
		// 得到当前选择论坛id
		forumid = UPreference.getInt(this, "forumid", 0);
		Intent dIntent = getIntent();
		String title = dIntent.getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			setHeadtitle("资源列表");
		} else {
			setHeadtitle(title);
		}
		// If the extra is missing, -1 is used, which matches none of the type constants.
		type = dIntent.getIntExtra("type", -1);

		// received data
		if (type == type_topic_search) {
			// A search arrives with its first hits as a JSON list of TopicBean. They are shown at
			// once, and the read(false) below fetches page 1 again and replaces them.
			String list = dIntent.getStringExtra("list");
			List<TopicBean> tmplist = new Gson().fromJson(list, new TypeToken<List<TopicBean>>() {
			}.getType());
			topicList.addAll(tmplist);
			for (TopicBean b : topicList) {
				Log.v(TAG, "" + topicList.size() + "-------" + b.title);
			}
			searchString = dIntent.getStringExtra("searchString");
		} else if (type == type_topic_recommend) {
			recommendSid = dIntent.getIntExtra("bean_typeid", 0);
		} else if (type == type_topic_subject) {
			recommendSid = dIntent.getIntExtra("sid", 0);
		} else if (type == type_topic_biggun) {
			userid = dIntent.getIntExtra("userid", 0);
		} else if (type == type_topic_soft_category) {
			classid = dIntent.getIntExtra("classid", 0);
			softtype = dIntent.getIntExtra("softtype", 0);
		}else if (type == type_topic_soft_game) {
			// For this type the param extra is stored in classid and later passed as the fifth
			// query argument, not the fourth.
			classid = dIntent.getIntExtra("param", 0);
			softtype = dIntent.getIntExtra("typeid", 0);
		}

		// The first page is requested here. The adapter created next wraps the same topicList, so
		// rows added by the read show once it is notified.
		read(false);
		adapter = new GoodTopicAdapter(this, topicList, pool);
		adapter.setType(type);
		listView.setAdapter(adapter);
	}

	@Override
	public void initEvent() {
		super.initEvent();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {

				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount() includes the footer. With 15 topics the count is 16, so this
					// fires when position 15, the footer, is the last visible row.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// Images for visible rows are loaded only once scrolling stops, apart from
						// the first-page auto load.
						startLoadImgs();
						Log.v(TAG, "滚到了最底部,可以读取数据了");
						if (!isreading) {
							read(false);
						}
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int count) {

			}
		});
	}

	/*********************** 底部进度角 ********************************/
	@Override
	protected BottomLinearLayout setBottomView(ListView listview) {
		if (listview != null) {
			BottomLinearLayout bottomview = null;
			// If inflation or the cast fails, the exception is swallowed and null is returned, so
			// bottomview may be null afterwards.
			try {
				bottomview = (BottomLinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.flea_market_loading, null);
				// 初始化参数
				bottomview.showBottomNext(null);
				listview.addFooterView(bottomview);
			} catch (Exception e) {
			}
			return bottomview;
		}
		return null;
	}

	public void read(final boolean ispullRefresh) {
		if (!isreading) {
			Log.v(TAG, "read   page:" + page);
			// Saves the refresh generation at the start, so onTaskOver can tell whether a refresh
			// finished while this request ran.
			final int gen = readGeneration;
			// 显示加载圈
			SystemUtil.showListViewBottom(listView, bottomview);
			new CommonTask().setListener(new OnTaskListener() {
				TopicListPageBean bean;

				@Override
				public void onTaskStart() {
					isreading = true;
				}

				@Override
				public void onTaskOver(Object val) {
					if (gen != readGeneration) {
						// A pull-to-refresh replaced the list while this request was running.
						if (!isreading) SystemUtil.hideListViewBottom(listView, bottomview);
						return;
					}
					isreading = false;
					if (bean != null) {
						Log.v(TAG, "msg:" + bean.errortype + "--" + bean.msg + "    " + searchString);
					}
					// An empty or failed page leaves page unchanged, so the next scroll to the
					// bottom asks for the same page again.
					if (bean != null && bean.errortype == 0 && bean.topiclist != null && bean.topiclist.size() > 0) {
						// page改变
						Log.v(TAG, "msg:" + bean.errortype + "--" + bean.msg + "   size: " + bean.topiclist.size());

						// With page 1 this replaces any hits passed in by a search instead of
						// listing them twice.
						if (page == 1) topicList.clear(); // a search opens with its first hits already listed
						topicList.addAll(bean.topiclist);
						// Images load automatically only for the first page. Later pages rely on
						// startLoadImgs when scrolling stops.
						if (page >= 2) {
							adapter.setAutoLoadFirstPageImgs(false);
						} else {
							adapter.setAutoLoadFirstPageImgs(true);
						}
						// For example, after page 1 returns 15 topics, page becomes 2 and the list
						// holds 15 rows.
						page++;
						adapter.notifyDataSetChanged();
					} else if (bean != null) {
						Log.v(TAG, "msg:" + bean.errortype + "--" + bean.msg);
					}
					// 隐藏loading
					SystemUtil.hideListViewBottom(listView, bottomview);
				}

				@Override
				public void onTaskDo() {
					Log.v(TAG, "forumid" + forumid);
					if (type == type_topic_search) {

						bean = gd.GetResourceGoodSearch(0, forumid, searchString, 0, page, PAGE_SIZE, 0);
					} else if (type == type_topic_all_res) {

						bean = gd.GetResourceGood(0, forumid, 0, 0, 0, page, PAGE_SIZE, 0);
					} else if (type == type_topic_recommend || type == type_topic_subject) {
						Log.v(TAG, "获取推荐帖子列表：typeid-sid-" + recommendSid);
						bean = gd.GetResourceGoodByZt(recommendSid, page, PAGE_SIZE, 0);
					} else if (type == type_topic_biggun) {
						Log.v(TAG, "获取达人帖子列表：typeid-sid-" + recommendSid);
						bean = gd.GetResourceGoodByUser(userid, page, PAGE_SIZE, 0);
					}else if (type == type_topic_soft_category) {
						Log.v(TAG, "软件 game ：softtype--" + softtype + "|classid : " + classid);
						// Software category passes softtype and classid with a constant 1 as the
						// fifth argument. The game branch below passes 0 and classid in those two
						// places.
						bean = gd.GetResourceGood(0, forumid, softtype, classid, 1, page, PAGE_SIZE, 0);
					}else if (type == type_topic_soft_game) {
						bean = gd.GetResourceGood(0, forumid, softtype, 0, classid, page, PAGE_SIZE, 0);
					}
				}

			}).execute();

		}
	}

	@Override
	public void onClick(View v) {

	}

	public void showEmptyLayout(boolean isshow, String info) {

	}

	/**
	 * Calls Restore on CIM for this context, then has the adapter load images for the items it
	 * picks from listView. Any exception is only printed, so a failure here does not stop the
	 * scroll handling.
	 */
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
}
