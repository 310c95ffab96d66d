/*
 * Hosts the app's four bottom tabs in a TabHost and keeps a custom bottom bar, a message-count
 * badge and the download save path in step with it. onCreate reads the save path, builds the tabs
 * and bar views, wires the click handlers, submits pending error reports and starts the
 * downloader, in that order. Tab changes flow through onChangeTabIndex, which resets every button
 * to its normal look and then highlights the selected one. The TabHost and the badge view are
 * static fields, so the static methods can move tabs or update the badge from other screens while
 * this activity exists.
 */
package com.solrano.sjbj;

import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.solrano.common.config.BaseGlobal;
import com.solrano.common.utils.UPreference;
import com.solrano.lexundownmanager.CDownload;
import com.solrano.lexundownmanager.utils.DownConfig;
import com.solrano.lexunframemessageback.bean.BaseJsonBean;
import com.solrano.login.utils.LoginHelper;
import com.solrano.sjbj.task.ErrormsgTask;
import com.solrano.sjbj.util.SystemUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class DefaultAct extends TabActivity {
	public static int TRADELIST = 0;
	public static int MYSELF = 1;
	/**
	 * Static so that noticeMessage, hasNewMessage and setMessageNoticeOnSelf can reach the badge
	 * without an instance; it is null until init runs.
	 */
	private static TextView community_text_shown_message_no_id;
	/** 主页面容器页面 */
	private static TabHost tabhost = null;
	private Context context;
	private Resources res;
	private Application app;
	/** 主要按钮 */
	private View vicinity, down, myself, moreLayout;
	/** 主要按钮的文字 */
	private TextView vicinity_txt, myself_txt, down_txt;
	/** 主要按钮的图标 */
	private ImageView vicinity_btn, myself_btn, down_btn;

	private Intent intent;

	private RadioGroup tabcontrol;

	private RadioButton rb;

	private TextView tv_more;
	private ImageView btn_more;

	/**
	 * Falls back to a folder under SystemUtil.getSolranoBasePath when the "downloadPath"
	 * preference is empty; onCreate and onResume both compute it this way.
	 */
	private String savePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);
		res = getResources();
		context = this;
		app = this.getApplication();
		intent = this.getIntent();
		savePath = UPreference.getString(this, "downloadPath", "");
		if (TextUtils.isEmpty(savePath)) {
			savePath = SystemUtil.getSolranoBasePath(context) + "/solranoDownLoad/";
		}
		// init must run before loadData, because loadData uses tabhost and the button views that
		// init assigns.
		init();
		loadData();
		listenerError();
		// Runs after savePath is resolved, so the downloader starts with the preference value or
		// the fallback folder.
		initDownLoad();
		BaseGlobal.setChannelKey("" + SystemUtil.getChannelid(this));
	}

	// 下载初始化
	private void initDownLoad() {
		int num = 10;
		// Core and maximum size are both 10 and the queue is unbounded, so tasks beyond ten wait
		// in the queue instead of adding threads; the discard-oldest policy acts only when the
		// executor rejects a task.
		ExecutorService pool = new ThreadPoolExecutor(num, num, 0L,
				TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		CDownload.initDownLoad(app, pool, savePath);
	}

	/** 提交错误信息，成功后删除错误文件 */
	private void listenerError() {
		new ErrormsgTask(this)
				.setContext(getApplicationContext())
				.setApp(getApplication())
				.setListener(
						new ErrormsgTask.OnPostErrorMessageOverListener() {

							@Override
							public void onOver(BaseJsonBean info, String filepath) {
								// A result of 1 is treated as success; only then is the error file
								// deleted, so failed submissions keep their file on disk.
								if (info != null && info.result == 1) {
									try {
										File file = new File(filepath);
										if (file != null && file.exists()) {
											file.delete();
											Log.v("HXY", "错误信息提交成功");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}).exec();
	}

	public static void setTabIndex(int tabindex) {
		// Skips the call when the tab is already current; any real switch fires the tab-change
		// listener, which updates the bottom bar.
		if (tabhost != null && tabhost.getCurrentTab() != tabindex) {
			tabhost.setCurrentTab(tabindex);
		}
	}

	/** UI加载 */
	private void init() {
		int[] whs = SystemUtil.getDeviceInfo(context);
		// Width and height are copied only when at least two values come back; otherwise
		// BaseApplication keeps its previous values.
		if (whs != null && whs.length > 1) {
			BaseApplication.width = whs[0];
			BaseApplication.height = whs[1];
		}

		tabhost = getTabHost();
		// Tabs are added in order, giving indices 0 to 3 that onChangeTabIndex and the click
		// handlers rely on.
		tabhost.addTab(tabhost.newTabSpec("trade").setIndicator("论坛")
				.setContent(new Intent(this, HomeAct.class)));
		tabhost.addTab(tabhost.newTabSpec("goodres").setIndicator("好资源")
				.setContent(new Intent(this, GoodRESAct.class)));
		// 添加“个人中心”
		tabhost.addTab(tabhost.newTabSpec("myself").setIndicator("我的")
				.setContent(new Intent(this, MyselfAct.class)));
		tabhost.addTab(tabhost.newTabSpec("more").setIndicator("更多")
				.setContent(new Intent(this, MoreAct.class)));

		vicinity = findViewById(R.id.include_bottom_btn_forum);
		down = findViewById(R.id.include_bottom_btn_down);
		myself = findViewById(R.id.include_bottom_btn_mine);
		vicinity_txt = (TextView) findViewById(R.id.include_bottom_text_id_forum);
		myself_txt = (TextView) findViewById(R.id.include_bottom_text_id_mine);
		down_txt = (TextView) findViewById(R.id.include_bottom_text_id_down);

		vicinity_btn = (ImageView) findViewById(R.id.include_bottom_mainnav_forum_img_id);
		myself_btn = (ImageView) findViewById(R.id.include_bottom_mainnav_mine_img_id);
		down_btn = (ImageView) findViewById(R.id.include_bottom_mainnav_down_img_id);

		moreLayout = findViewById(R.id.click_more_btn_id);
		btn_more = (ImageView) findViewById(R.id.include_bottom_mainnav_more_img_id);
		tv_more = (TextView) findViewById(R.id.include_bottom_text_id_more);

		community_text_shown_message_no_id = (TextView) findViewById(R.id.community_text_shown_message_no_id);
		// Highlights index 0 with isevent false, so the badge visibility is left untouched at
		// startup.
		onChangeTabIndex(0, false);
	}

	/** 设置按钮事件 */
	private void loadData() {
		int index = intent.getIntExtra("tabindex", 0);
		// The listener below is attached only after this initial selection, so this call does not
		// go through onChangeTabIndex.
		tabhost.setCurrentTab(index);

		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {

				onChangeTabIndex(tabhost.getCurrentTab(), true);
			}
		});

		vicinity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabhost.setCurrentTab(0);
			}
		});

		down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabhost.setCurrentTab(1);
			}
		});

		myself.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tabs 2 and 3 switch only when isLogin(1) returns true; otherwise the tap leaves
				// the current tab as it is.
				boolean islogin = new LoginHelper(context).isLogin(1);
				if (islogin) {
					tabhost.setCurrentTab(2);
				}
			}
		});

		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean islogin = new LoginHelper(context).isLogin(1);
				if (islogin) {
					tabhost.setCurrentTab(3);
				}
			}
		});
	}

	private void onChangeTabIndex(int index, boolean isevent) {
		try {
			// Clearing all four buttons first means only the selected button ends up highlighted,
			// whatever tab was highlighted before.
			resetBootView();
			if (index == 2) {
				myself_txt.setTextColor(res
						.getColor(R.color.ace_bottom_mainnav_text_color_foc));
				myself_btn.setImageDrawable(res
						.getDrawable(R.drawable.ico_mine_img_foc));
				myself.setBackgroundResource(R.drawable.post_mainnav_foc_color);
				// Tab 2 hides the badge while it is on screen.
				if (community_text_shown_message_no_id != null
						&& tabhost != null) {
					community_text_shown_message_no_id
							.setVisibility(View.GONE);
				}
			} else if (index == 0) {
				vicinity_txt.setTextColor(res
						.getColor(R.color.ace_bottom_mainnav_text_color_foc));
				vicinity_btn.setImageDrawable(res
						.getDrawable(R.drawable.ace_ico_solrano_img_foc));
				vicinity.setBackgroundResource(R.drawable.post_mainnav_foc_color);
			} else if (index == 1) {
				down_txt.setTextColor(res
						.getColor(R.color.ace_bottom_mainnav_text_color_foc));
				down_btn.setImageDrawable(res
						.getDrawable(R.drawable.pr_ace_ico_resources_img_foc));
				down.setBackgroundResource(R.drawable.post_mainnav_foc_color); // 按钮背景
			} else if (index == 3) {
				tv_more.setTextColor(res
						.getColor(R.color.ace_bottom_mainnav_text_color_foc));
				btn_more.setImageDrawable(res
						.getDrawable(R.drawable.pr_icon_more_hover));
				moreLayout.setBackgroundResource(R.drawable.post_mainnav_foc_color); // 按钮背景
			}
			// Leaving tab 2 through a real tab change shows the badge again, but only if it still
			// holds text; for example, text "3" reappears when moving from tab 2 to tab 0.
			if (isevent && index != 2 && community_text_shown_message_no_id != null) {
				if (!TextUtils.isEmpty(community_text_shown_message_no_id
						.getText())) {
					community_text_shown_message_no_id.setVisibility(View.VISIBLE);
				}
			}
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		} catch (Exception e) {
			;
		}
	}

	/** 重置底部菜单视图 */
	private void resetBootView() {
		// 全部重新初始化
		myself_txt.setTextColor(res
				.getColor(R.color.ace_bottom_mainnav_text_color_nor));
		myself_btn.setImageDrawable(res
				.getDrawable(R.drawable.ico_mine_img_nor));
		vicinity_txt.setTextColor(res
				.getColor(R.color.ace_bottom_mainnav_text_color_nor));
		vicinity_btn.setImageDrawable(res
				.getDrawable(R.drawable.ace_ico_solrano_img_nor));
		down_txt.setTextColor(res
				.getColor(R.color.ace_bottom_mainnav_text_color_nor));
		down_btn.setImageDrawable(res
				.getDrawable(R.drawable.pr_ace_ico_resources_img_nor));

		tv_more.setTextColor(res
				.getColor(R.color.ace_bottom_mainnav_text_color_nor));
		btn_more.setImageDrawable(res
				.getDrawable(R.drawable.pr_icon_more));

		vicinity.setBackgroundDrawable(null); // 按钮背景
		myself.setBackgroundDrawable(null);
		down.setBackgroundDrawable(null);
		moreLayout.setBackgroundDrawable(null);
	}

	public static void noticeMessage(int msgcount) {
		if (community_text_shown_message_no_id != null) {
			// For example, noticeMessage(3) sets the text "3" and shows it unless tab 2 is
			// current; noticeMessage(0) or any negative count hides the badge and clears its text.
			if (msgcount > 0) {
				if (tabhost != null && tabhost.getCurrentTab() == 2) {
					community_text_shown_message_no_id
							.setVisibility(View.GONE);
				} else {
					community_text_shown_message_no_id
							.setVisibility(View.VISIBLE);
				}

				community_text_shown_message_no_id.setText(msgcount + "");
			} else {
				community_text_shown_message_no_id.setVisibility(View.GONE);
				community_text_shown_message_no_id.setText("");
			}
		}
	}

	/**
	 * 是否显示新消息提示
	 */
	public static boolean hasNewMessage() {
		// Decides by visibility, not by count, so a badge that holds text but was hidden (for
		// example, on tab 2) reports no new message.
		if (community_text_shown_message_no_id == null
				|| community_text_shown_message_no_id.getVisibility() != View.VISIBLE)
			return false;
		return true;
	}

	/**
	 * 设置消息提示
	 */
	public static void setMessageNoticeOnSelf(TextView tv) {
		if (tv != null) {
			// Moves the count onto the caller's view and hides the bottom badge; hasNewMessage
			// returning true guarantees the static badge is non-null here.
			if (hasNewMessage()) {
				tv.setText(community_text_shown_message_no_id.getText());
				tv.setVisibility(View.VISIBLE);
				community_text_shown_message_no_id.setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		savePath = UPreference.getString(this, "downloadPath", "");
		if (TextUtils.isEmpty(savePath)) {
			savePath = SystemUtil.getSolranoBasePath(context) + "/solranoDownLoad/";
		}
		// Runs on every resume, so a "downloadPath" preference changed on another screen reaches
		// DownConfig once the user comes back here.
		DownConfig.savePath = savePath;

		Log.v("DownConfig.savePath", "DownConfig.savePath:"
				+ DownConfig.savePath);
		SystemUtil.setActScreemLight(this);
		super.onResume();
	}
}
