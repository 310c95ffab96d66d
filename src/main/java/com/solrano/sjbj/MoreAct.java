/*
 * Shows a "more" menu whose rows open the settings screen or web pages built from session values
 * and stored preferences. initData decides from the userid extra whether the screen belongs to the
 * logged-in user, which changes what the settings row does and whether the back key exits. Tapping
 * the error layout calls readSignature, which may seed LoginHelper.UserStone. It also holds a
 * sign-in result dialog and a logout routine that switches the DefaultAct tab.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.solrano.common.user.UserBean;
import com.solrano.common.utils.UPreference;
import com.solrano.login.utils.LoginHelper;
import com.solrano.loginlib.bean.json.UserInfoJsonBean;
import com.solrano.sjbj.bean.SignBean;
import com.solrano.sjbj.task.ReadSignatureTask;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;

import java.io.Serializable;

public class MoreAct extends BaseActivity implements View.OnClickListener {

	final String TAG = "MoreAct";

	LinearLayout phone_ace_layout_set_up_id;// 设置
	LinearLayout phone_ace_layout_date_id;// 资料
	LinearLayout phone_ace_layout_daquan_id;// 大全
	LinearLayout phone_ace_layout_ruanjian_id;// 软件
	LinearLayout phone_ace_layout_play_game_id;// 玩游戏
	LinearLayout phone_ace_layout_solrano_game_id;// 游戏
	LinearLayout phone_ace_layout_zhengbi_id;// 赚币

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_ace_new_more);

		initLogin();
		initView();
		initEvent();
		initData();
		BaseApplication.IsClickTopicItem = false;
	}

	@Override
	protected void initView() {
		super.initView();
		phone_ace_layout_set_up_id = ((LinearLayout) findViewById(R.id.phone_ace_layout_set_up_id));
		phone_ace_layout_set_up_id.setOnClickListener(this);

		phone_ace_layout_date_id = ((LinearLayout) findViewById(R.id.phone_ace_layout_date_id));
		phone_ace_layout_date_id.setOnClickListener(this);

		phone_ace_layout_daquan_id = ((LinearLayout) findViewById(R.id.phone_ace_layout_daquan_id));
		phone_ace_layout_daquan_id.setOnClickListener(this);

		phone_ace_layout_ruanjian_id = ((LinearLayout) findViewById(R.id.phone_ace_layout_ruanjian_id));
		phone_ace_layout_ruanjian_id.setOnClickListener(this);

		phone_ace_layout_play_game_id = ((LinearLayout) findViewById(R.id.phone_ace_layout_play_game_id));
		phone_ace_layout_play_game_id.setOnClickListener(this);

		phone_ace_layout_solrano_game_id = ((LinearLayout) findViewById(R.id.phone_ace_layout_solrano_game_id));
		phone_ace_layout_solrano_game_id.setOnClickListener(this);

		phone_ace_layout_zhengbi_id = ((LinearLayout) findViewById(R.id.phone_ace_layout_zhengbi_id));
		phone_ace_layout_zhengbi_id.setOnClickListener(this);

	}

	/**
	 * Marks the logout in BaseApplication and calls systemQuit right away; the one-second sleep
	 * means the DefaultAct tab switch and notice reset run after systemQuit has already been
	 * called.
	 */
	private void changeUserLogin() {

		BaseApplication.useLoginOut = true;

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				act.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DefaultAct.setTabIndex(DefaultAct.TRADELIST);
						DefaultAct.noticeMessage(0);
					}
				});
			}
		}).start();

		SystemUtil.systemQuit(act, true);
	}

	@Override
	protected void initEvent() {
		super.initEvent();

		// Tapping the error layout retries readSignature.
		setClickErrorLayoutListener(new ClickErrorLayout() {

			@Override
			public void onClick() {

				readSignature();
			}
		});

		findViewById(R.id.phone_ace_layout_lottery_id).setOnClickListener(this);
	}

	/**
	 * Three outcomes: a null result shows a generic toast, a nonzero errortype toasts the server
	 * message, and zero shows a dialog whose OK button opens SignDetailAct with result.list under
	 * "signdetail". The cast requires that list to be Serializable.
	 */
	private void signAction(final SignBean result) {

		if (result == null) {
			Msg.show(context, "异常");
		} else if (result.errortype != 0) {
			Msg.show(context, result.msg);
		} else {
			final DialogBox dialog = new DialogBox(act, result.msg);
			dialog.setOkText("查看详情");
			dialog.setListener(new DialogBox.OnDialogBoxButtonClick() {

				@Override
				public void onOk() {

					Intent intent = new Intent(context, SignDetailAct.class);
					Bundle bd = new Bundle();
					bd.putSerializable("signdetail", (Serializable) result.list);
					intent.putExtras(bd);

					startActivity(intent);

					dialog.dialogMiss();
				}

				@Override
				public void onCancel() {

					dialog.dialogMiss();
				}
			});
		}
	}

	/**
	 * userid defaults to the logged-in user, so a missing extra means the user's own screen.
	 * Another user's screen takes nick and avatar from the extras and turns off backkeyExit.
	 */
	@Override
	protected void initData() {
		super.initData();
		Intent intent = this.getIntent();
		if (intent != null) {
			userid = intent.getIntExtra("userid", UserBean.userid);
			ismyself = userid == UserBean.userid;
			if (ismyself) {
				nick = UserBean.nick;
				avatar = UserBean.userface;
			} else {
				nick = intent.getStringExtra("nick");
				avatar = intent.getStringExtra("avatar");
				backkeyExit = false;
			}
		}
	}

	/**
	 * These defaults stay in place when getIntent() returns null.
	 */
	private int userid = 0;
	private String nick = "";
	private String avatar = "";
	private boolean ismyself = true;

	/**
	 * UserStone is seeded only when memo is non-empty and the current value is not positive. For
	 * example 0 with info.stone 20 becomes 20, while an existing 5 stays 5.
	 */
	private void readSignature() {

		ReadSignatureTask readsign = new ReadSignatureTask(act);
		readsign.setUserid(userid);
		readsign.setListener(new ReadSignatureTask.ReadSignatureListener() {

			@Override
			public void onOver(UserInfoJsonBean result) {

				if (result != null && result.info != null) {

					if (!TextUtils.isEmpty(result.info.memo)) {

						if (LoginHelper.UserStone <= 0) {
							LoginHelper.UserStone = result.info.stone;
						}
					}
				}
			}
		}).exec();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101) {
			if (data != null) {
				data.getStringExtra("title");
				data.getIntExtra("pos", -1);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both game rows build the same query from session id, lxt and channel id, and differ only
		// in the page.
		case R.id.phone_ace_layout_zhengbi_id:// 赚币
			String uri = "http://g.sitehost.example/gamepage/gamezb.aspx?sid="
					+ SystemUtil.getSid(this) + "&lxt=" + UserBean.lxt
					+ "&qd=" + SystemUtil.getChannelid(this);
			SystemUtil.openWebSiteV2(context, uri);
			break;
		case R.id.phone_ace_layout_play_game_id:// 玩游戏
			String playGameUri = "http://g.sitehost.example/gamepage/gamegg.aspx?sid="
					+ SystemUtil.getSid(this) + "&lxt=" + UserBean.lxt
					+ "&qd=" + SystemUtil.getChannelid(this);
			SystemUtil.openWebSiteV2(context, playGameUri);
			break;
		case R.id.phone_ace_layout_set_up_id:// 设置
			// On another user's screen this row calls goback() instead of opening settings.
			if (ismyself) {
				Intent intent = new Intent(context, SetUpAct.class);
				startActivity(intent);
			} else {
				goback();
			}
			break;
		case R.id.phone_ace_layout_date_id:// 资料
			// pid comes from preferences with a default of 0; a stored 12 gives pid=12 in the URL.
			int pid = UPreference.getInt(this, "pid", 0);
			String sjzl_url = "http://sj.sitehost.example/phone/index.php?pid=" + pid;
			SystemUtil.openWebSiteV2(context, sjzl_url);
			Log.v("pid", "手机资料 pid" + pid);
			break;
		case R.id.phone_ace_layout_daquan_id:// 大全
			// The stored forumid is sent under the pid parameter name.
			int forumid = UPreference.getInt(this, "forumid", 0);
			String sjdq_url = "http://sj.sitehost.example/mindex.php?pid=" + forumid;
			SystemUtil.openWebSiteV2(context, sjdq_url);
			break;
		case R.id.phone_ace_layout_ruanjian_id:// 软件
			Log.v(TAG, "软件------");
			String soft_url = "http://login.sitehost.example/appclient/index.php";
			SystemUtil.openWebSiteV2(context, soft_url);
			break;
		case R.id.phone_ace_layout_solrano_game_id:// 游戏
			Log.v(TAG, "/游戏------");
			break;
		default:
			break;
		}
	}
}
