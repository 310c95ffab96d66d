/*
 * Shows a fixed menu of topic filters for one forum. initView reads the forum ID from the
 * launching intent before initData runs read. read hands that ID and the hard-coded entries from
 * getList to a SimpleItemAdapter created in mode 1.
 */
package com.solrano.sjbj;

import android.os.Bundle;
import android.widget.ListView;

import com.solrano.sjbj.adapter.SimpleItemAdapter;
import com.solrano.sjbj.bean.FilterItemInfo;

import java.util.ArrayList;
import java.util.List;

public class FilterAct extends BaseActivity {
	private ListView listview;
	private int forumid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_ace_list_b2);
		backkeyExit = false;// 不需要按两次退出对话框
		initView();
		initEvent();
		initData();
	}

	@Override
	protected void initView() {
		super.initView();
		// Defaults to 0 when the intent has no forumid; the onCreate order of initView before
		// initData makes it ready before read uses it.
		forumid = getIntent().getIntExtra("forumid", 0);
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
		if (headtitle != null) {
			headtitle.setText("筛选");
		}
		read();
	}

	/** 取数据 */
	private void read() {
		SimpleItemAdapter adapter = new SimpleItemAdapter(context, 1);// 特殊适配器
		adapter.setForumid(forumid);// 必须传入论坛ID
		adapter.setList(getList());
		listview.setAdapter(adapter);
	}

	/** 筛选数据 */
	private List<FilterItemInfo> getList() {
		// Each entry carries a label, two numeric codes and an icon, in display order. Entries
		// sharing a first code differ only in the second, for example 软件 uses 1 and 3 while 游戏
		// uses 2 and 3.
		List<FilterItemInfo> list = new ArrayList<FilterItemInfo>();
		list.add(new FilterItemInfo("", "搜索帖子", 1, 5, R.drawable.phone_ace_ico_filter_search));// 新帖搜索
		list.add(new FilterItemInfo("", "新帖", 5, 1, R.drawable.phone_ace_ico_filter_newnote));// 新帖
		list.add(new FilterItemInfo("", "精帖", 1, 1, R.drawable.phone_ace_ico_filter_special));// 精帖
		list.add(new FilterItemInfo("", "专题", 1, 2, R.drawable.phone_ace_ico_filter_elitenote));// 专题
		list.add(new FilterItemInfo("", "宝典", 1, 6, R.drawable.phone_ace_ico_filter_valuable));// 宝典
		list.add(new FilterItemInfo("", "问答", 2, 6, R.drawable.phone_ace_ico_filter_answers));// 问答
		list.add(new FilterItemInfo("", "软件", 1, 3, R.drawable.phone_ace_ico_filter_software));// 软件
		list.add(new FilterItemInfo("", "游戏", 2, 3, R.drawable.phone_ace_ico_filter_game));// 游戏
		list.add(new FilterItemInfo("", "音乐", 1, 7, R.drawable.phone_ace_ico_filter_music));// 音乐
		list.add(new FilterItemInfo("", "视频", 1, 8, R.drawable.phone_ace_ico_filter_video));// 视频
		list.add(new FilterItemInfo("", "访问wap页", 10, 10,
				R.drawable.forum_ico50_visit_wap_img));// 访问wap页
		return list;
	}
}
