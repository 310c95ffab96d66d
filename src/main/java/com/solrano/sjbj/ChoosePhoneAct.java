/*
 * Screen for switching the phone-model forum. It shows the forum saved by SetUp, opens SearchAct
 * for phones when the search box is tapped, and sends the switch button to DefaultAct with the
 * current forum's extras. It also loads the brand list through HotBrandTask into a
 * ChoosePhoneAdapter, guarded by the isreading and isover flags.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrano.sjbj.adapter.ChoosePhoneAdapter;
import com.solrano.sjbj.bean.UaForumInfo;
import com.solrano.sjbj.task.HotBrandTask;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SetUp;
import com.solrano.sjgslib.bean.PhonePPBean;

import java.util.List;

/**
 * 分类切换首页（切换类型，搜索界面）
 *
 */
public class ChoosePhoneAct extends BaseActivity {
	
	private TextView ace_text_phone_type_id;
	private EditText searchPhone;
	private View ace_btn_stwitch_type_id;
	private ListView listview;
	private boolean isreading = false;;
	private boolean isover = false;
	private int pageindex = 1;
	private ChoosePhoneAdapter adapter;
	private UaForumInfo foruminfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_ace_switch_phone_type);
		backkeyExit = false;
		initView();
		initEvent();
		initData();
	}
	
	@Override
	protected void initView() {
		super.initView();
		ace_text_phone_type_id = (TextView)findViewById(R.id.ace_text_phone_type_id);
		ace_btn_stwitch_type_id = findViewById(R.id.ace_btn_stwitch_type_id);
		listview = (ListView)findViewById(R.id.phone_ace_list_switch_type_id);
		searchPhone = (EditText)findViewById(R.id.ace_edit_search_type_id);
		// The search box cannot take focus, so a tap reaches the click listener like a button
		// press and no keyboard opens.
		searchPhone.setHint("搜索机型");
		searchPhone.setCursorVisible(false);
		searchPhone.setFocusable(false);
		searchPhone.setFocusableInTouchMode(false);
		initPool();
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		searchPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", SearchAct.PHONE);
				intent.setClass(context, SearchAct.class);
				startActivity(intent);
			}
		});
		ace_btn_stwitch_type_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,DefaultAct.class);
				if(foruminfo != null){
					intent.putExtra("forumid", foruminfo.forumid);
					intent.putExtra("title", foruminfo.forumname);
					intent.putExtra("forumname", foruminfo.forumname);
					intent.putExtra("pid", foruminfo.pid);
					Log.v("pid", "pid:" + foruminfo.pid + "  forumid:" + foruminfo.forumid);
				}
				//重新选择才需要设置参数
				BaseApplication.bundles = intent.getExtras();
				BaseApplication.isChangeForum = true;
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void initData() {
		super.initData();
		if(headtitle != null){
			headtitle.setText(R.string.act_text_switch_phone_type);
		}
		foruminfo = SetUp.getUaForumid(context);
		if(foruminfo != null){
			ace_text_phone_type_id.setText(foruminfo.forumname);
		}else{
			ace_text_phone_type_id.setText("暂无信息");
		}
		read();
	}
	
	private void showLoading(){
		Msg.showdialog(act, "正在读取数据...");
	}
	
	private void hideLoading(){
		Msg.hideDialog();
	}
	
	private void loadOver(){
		isover = true;
	}
	
	private void read(){
		// isreading blocks overlapping loads, and only page 1 shows the loading dialog.
		if(!isreading){
			if(pageindex == 1){
				showLoading();
			}
			isreading = true;
			HotBrandTask task = new HotBrandTask(act);
			task.setContext(context).setListener(new HotBrandTask.HotBrandLoadListener() {
				@Override
				public void onOver(List<PhonePPBean> result) {
					// A null result hides the dialog and returns without clearing isreading, so
					// later read calls do nothing.
					if(result == null){
						hideLoading();
						return;
					}else{
						if(result.size() == 0){
							Msg.show(context, "初始化品牌数据失败");
						}else{
							if(adapter == null){
								// Both fixed rows are inserted at index 0, so the final order is
								// 最近访问 (ppid -1), 高手论坛50强 (ppid -2), then the brands; 10 brands
								// give 12 rows.
								PhonePPBean p = new PhonePPBean();
								p.ppid = -2;
								p.ppname = "高手论坛50强";
								result.add(0, p);
								PhonePPBean p1 = new PhonePPBean();
								p1.ppid = -1;
								p1.ppname = "最近访问";
								result.add(0, p1);
								adapter = new ChoosePhoneAdapter(context);
								adapter.setList(result);
								listview.setAdapter(adapter);
							}else{
								adapter.add(result);
								adapter.update();
							}
							// Any non-empty result sets isover, so isreading stays true below and
							// the list loads only once. An empty result leaves both flags clear,
							// so read can run again.
							loadOver();
							listview.setVisibility(View.VISIBLE);
						}
						if(!isover){
							isreading = false;
						}
						hideLoading();
					}
				}
			});
			task.exec();
		}
	}
}
