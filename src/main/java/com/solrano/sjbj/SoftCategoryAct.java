/*
 * Lists the software categories for one softtype. read starts a SoftCategoryTask, and its listener
 * builds the SimpleItemAdapter from the first non-empty result or appends later results to it.
 * forumid, softtype and title come from the launching intent in initView, while operate_type is
 * read in initData and handed to the adapter when the adapter is built. The loading dialog,
 * pageindex, isreading and isover are shared between read and its callback.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.solrano.sjbj.adapter.SimpleItemAdapter;
import com.solrano.sjbj.task.SoftCategoryTask;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjgslib.bean.TopicResourcesTypeBean;

import java.util.List;

public class SoftCategoryAct extends BaseActivity {

	private SimpleItemAdapter			adapter;

	private ListView					listview;

	private int							forumid, softtype;
	// forumid和softtype分别对应论坛id与软件类别id
	private String						title;
	/**
	 * read shows the loading dialog only while this is 1.
	 */
	private int							pageindex		= 1;
	private boolean						isreading		= false;
	private boolean						isover			= false;

	int									operate_type;	// 操作类型，传给列表项加以区分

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
		forumid = intent.getIntExtra("forumid", 0);
		softtype = intent.getIntExtra("softtype", 0);

		title = intent.getStringExtra("title");
		listview = (ListView) findViewById(R.id.phone_ace_list_b2_public_id);

		initPool();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
	}

	@Override
	protected void initData() {
		super.initData();
		if (headtitle != null && !TextUtils.isEmpty(title))
			headtitle.setText(title);
		read();

		operate_type = getIntent().getIntExtra("operate_type", -1);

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

	/**
	 * Resets paging to the start; because adapter becomes null, the next result builds a fresh
	 * adapter and adds the "全部" row again.
	 */
	public void initListViewPage() {
		pageindex = 1;
		isover = false;

		adapter = null;
	}

	private void read() {
		if (isreading)
			return;
		if (pageindex == 1) {
			showLoading();
		}
		SoftCategoryTask task = new SoftCategoryTask(act);
		task.setSofttype(softtype).setContext(context);

		task.setListener(new SoftCategoryTask.SoftCategoryLoadListener() {

			@Override
			public void onOver(List<TopicResourcesTypeBean> result) {
				// A null result only closes the loading dialog. An empty result shows the failure
				// toast and leaves the list as it is, then still closes the dialog.
				if (result == null) {
					hideLoading();
					return;
				}
				if (result.size() == 0) {
					Msg.show(context, "初始化分类失败");
				} else {
					// Only the first result gets the "全部" entry at index 0: classid 0, flag 1,
					// typeid the requested softtype shifted by 100 as the task's rows carry it.
					if (adapter == null) {
						TopicResourcesTypeBean allbean = new TopicResourcesTypeBean();
						allbean.classid = 0;
						allbean.flag = 1;
						allbean.shortname = "全部";
						allbean.typename = "全部分类";
						allbean.typeid = softtype + 100;
						result.add(0, allbean);
						adapter = new SimpleItemAdapter(context, 3);
						adapter.setList(result);
						adapter.setForumid(forumid);
						adapter.setOperate_type(operate_type);
						listview.setAdapter(adapter);
					} else {
						adapter.add(result);
						adapter.update();
					}

					// Every non-empty result marks loading as over.
					loadOver();

					listview.setVisibility(View.VISIBLE);
				}

				if (!isover)
					isreading = false;

				hideLoading();

			}

		});

		task.exec();
	}

}
