/*
 * Shows one user's posted, replied or collected topics in a pull-to-refresh list. initData builds
 * the header from ismyself plus index, and every onResume calls readListView. readListView creates
 * one MyTopicFillListView lazily and reuses it; the error callback clears it so the next resume
 * rebuilds it. A successful edit result updates that row's title.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrano.common.user.UserBean;
import com.solrano.sjbj.adapter.MyTopicFillListView;
import com.solrano.sjbj.util.SystemUtil;

public class MyListAct extends BaseActivity implements View.OnClickListener {
	final String TAG = "MyListAct";

	PullToRefreshListView pullToRefreshListView;
	ListView listview;
	View bottomview;
	private MyTopicFillListView mytrade;
	private int userid = 0;
	boolean ismyself;
	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_ace_new_list);
		// The back key here does not exit the app.
		backkeyExit = false;
		initView();
		initEvent();
		initData();
	}

	private boolean isread = false;

	@Override
	protected void initView() {
		super.initView();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.phone_mine_collect_list_id);
		listview = pullToRefreshListView.getRefreshableView();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
	}

	@Override
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		userid = intent.getIntExtra("userid", UserBean.userid);
		// Defaults to false, so a missing extra gives the other-user label and flag 1.
		ismyself = intent.getBooleanExtra("ismyself", false);
		index = intent.getIntExtra("index", 0);
		Log.v(TAG, "userid:" + userid + "   ismyself:" + ismyself + "  index:"
				+ index);
		String title = "";
		if (ismyself) {
			title = "我的";
		} else {
			title = "她的";
		}
		// Any index other than 0 or 1, for example 5, gets the collection label.
		if (index == 0) {
			title += "发帖";
		} else if (index == 1) {
			title += "回帖";
		} else {
			title += "收藏";
		}
		if (!TextUtils.isEmpty(title)) {
			headtitle.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	protected void onResume() {
		// The list is read before super.onResume, on every resume.
		readListView(index);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// ModifyTopicActivity (request 101 from TopicAdapter's edit button) returns the new title and the row's pos.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101 && resultCode == RESULT_OK && mytrade != null && mytrade.topicadapter != null) {
			mytrade.topicadapter.updateTitle(data.getStringExtra("title"), data.getIntExtra("pos", -1));
		}
	}

	/**
	 * 读取列表
	 * 
	 * @param index
	 *            0.发帖 1.回帖 2.收藏
	 */
	private void readListView(int index) {

		// Built only once; later resumes just call read() again until onError sets it back to
		// null.
		if (mytrade == null) {
			int typeid = 0;
			// flag is 0 for one's own list and 1 otherwise; typeid maps index 0, 1, 2 to 1, 6, 8,
			// and any other index leaves it 0.
			int flag = (ismyself ? 0 : 1);
			switch (index) {
			case 0:// 发帖
				typeid = 1;
				break;
			case 1:// 回帖
				typeid = 6;
				break;
			case 2:// 收藏
				typeid = 8;
				break;
			default:
				break;
			}
			if (!isread) {
				isread = true;
			}
			// The old footer is removed before a new one is added, so rebuilding after an error
			// does not stack footers.
			SystemUtil.removeFooterView(listview, bottomview);
			bottomview = setBottomView(listview);

			mytrade = new MyTopicFillListView(context, act,
					pullToRefreshListView, listview, bottomview, pool);
			mytrade.setParams(flag, typeid, userid);
			mytrade.setOnErrorListener(new MyTopicFillListView.MyTopicFillListViewError() {

				@Override
				public void onError(String error) {

					// Dropping the instance makes the next readListView build a new one with fresh
					// callbacks.
					mytrade = null;

					listview.setVisibility(View.GONE);
					pullToRefreshListView.setVisibility(View.GONE);

					showError(error, true, R.drawable.leuxn_ico_wifi_gray);
				}
			});
			mytrade.setOnEmptyListener(new MyTopicFillListView.MyTopicFillListViewEmpty() {

				@Override
				public void onEmpty(String error) {

					listview.setVisibility(View.GONE);
					pullToRefreshListView.setVisibility(View.GONE);
					showError(error, true);
				}
			});
		}

		// The list is made visible before read(); the error and empty callbacks hide it again.
		listview.setVisibility(View.VISIBLE);
		pullToRefreshListView.setVisibility(View.VISIBLE);

		mytrade.read();
	}

	/**
	 * With data present but no network, rows already shown stay visible and an empty list shows
	 * the no-network error; a list with no data shows its stored errorMsg.
	 */
	private void showListView(int index) {

		if (mytrade == null) {
			readListView(index);
		} else {
			if (!mytrade.isEmpty()) {
				if (!SystemUtil.isNetworkAvilable(context)) {
					if (listview.getCount() <= 0)
						showError(R.string.public_text_no_network, true,
								R.drawable.leuxn_ico_wifi_gray);
					else {
						hideError();
						listview.setVisibility(View.VISIBLE);
						pullToRefreshListView.setVisibility(View.VISIBLE);
					}
				} else {
					hideError();
					listview.setVisibility(View.VISIBLE);
					pullToRefreshListView.setVisibility(View.VISIBLE);
				}
			} else {
				showError(mytrade.errorMsg, true);
			}
		}

	}

}
