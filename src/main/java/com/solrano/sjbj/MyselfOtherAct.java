/*
 * Shows a profile page for either the signed-in user or another user whose id comes in the
 * launching Intent. onCreate binds the layout, then initView finds views and sets click listeners,
 * initEvent adds the retry and zone handlers, and initData reads the extras before starting two
 * async tasks. readSignature picks the avatar, and readUserInfo fills points, rank and medal icons
 * only for the signed-in user. The fields userid and ismyself, set in initData, are read by the
 * tasks and by the click handlers that open the topic list, message and zone pages. onResume
 * refreshes the avatar and re-reads info after an account switch.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrano.common.user.UserBean;
import com.solrano.common.utils.ImageUtil;
import com.solrano.common.utils.UBitmap;
import com.solrano.login.utils.LoginHelper;
import com.solrano.loginlib.bean.json.UserInfoJsonBean;
import com.solrano.sjbj.bean.SignBean;
import com.solrano.sjbj.task.ReadSignatureTask;
import com.solrano.sjbj.task.ReadUserInfoTask;
import com.solrano.sjbj.util.CIM;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjbj.util.TextStyleUtil;
import com.solrano.sjgslib.bean.MedalBean;
import com.solrano.sjgslib.pagebean.MyInfoPageBean;

import java.io.Serializable;
import java.util.List;

public class MyselfOtherAct extends BaseActivity implements View.OnClickListener {
	LinearLayout phone_ace_layout_my_kongjian_id;
	LinearLayout phone_ace_layout_my_fatie_id;
	private ImageView phone_ace_persnal_center_head_img_id;
	private TextView phone_ace_text_information_name_id;
	private TextView phone_ace_text_use_id;
	TextView phone_ace_keyongfen_id;
	TextView phone_ace_duanwei_id;
	TextView phone_ace_zhiwu_id;
	TextView phone_ace_jiang_id;
	Button phone_ace_btn_get_message_id;
	LinearLayout phone_ace_layout_my_huitie_id;
	/**
	 * Stays 0 and ismyself stays true if getIntent returns null, so the page then behaves as the
	 * signed-in user's own profile.
	 */
	private int userid = 0;
	private String nick = "";
	private String avatar = "";
	private boolean ismyself = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_ace_new_other_center);
		// The returned LoginHelper is not kept here; onResume calls initLogin again and uses its
		// return value.
		initLogin();
		initView();
		initEvent();
		initData();
		BaseApplication.IsClickTopicItem = false;
	}

	@Override
	protected void initView() {
		super.initView();
		phone_ace_layout_my_kongjian_id = (LinearLayout) findViewById(R.id.phone_ace_layout_my_kongjian_id);
		phone_ace_layout_my_fatie_id = (LinearLayout) findViewById(R.id.phone_ace_layout_my_fatie_id);
		phone_ace_layout_my_huitie_id = (LinearLayout) findViewById(R.id.phone_ace_layout_my_huitie_id);
		// The fatie and huitie layouts and the message button all go to this activity's onClick,
		// while the kongjian layout gets its own listener in initEvent.
		phone_ace_layout_my_fatie_id.setOnClickListener(this);
		phone_ace_layout_my_huitie_id.setOnClickListener(this);
		phone_ace_persnal_center_head_img_id = (ImageView) findViewById(R.id.phone_ace_pic_id);
		phone_ace_text_information_name_id = (TextView) findViewById(R.id.phone_ace_name_id);
		phone_ace_text_use_id = (TextView) findViewById(R.id.phone_ace_id_id);
		phone_ace_keyongfen_id = (TextView) findViewById(R.id.phone_ace_keyongfen_id);
		phone_ace_duanwei_id = (TextView) findViewById(R.id.phone_ace_duanwei_id);
		phone_ace_zhiwu_id = (TextView) findViewById(R.id.phone_ace_zhiwu_id);
		phone_ace_jiang_id = (TextView) findViewById(R.id.phone_ace_jiang_id);
		// 私信按钮
		phone_ace_btn_get_message_id = (Button) findViewById(R.id.phone_ace_btn_get_message_id);
		phone_ace_btn_get_message_id.setOnClickListener(this);
		initPool();
	}

	// 账户切换
	private void changeUserLogin() {
		// Setting useLoginOut makes onResume re-read user info once. systemQuit runs right away,
		// and the tab switch to TRADELIST happens about 1000 ms later on the UI thread.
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
		// The retry action on the error layout repeats both reads that initData starts.
		setClickErrorLayoutListener(new ClickErrorLayout() {
			@Override
			public void onClick() {
				readSignature();
				readUserInfo();
			}
		});
		// 空间地点
		phone_ace_layout_my_kongjian_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String visiturl = "";
				// For another user the id is appended as a query value, e.g. userid 42 gives
				// "...showmyzone.aspx?vs=1&friuserid=42".
				if (ismyself) {
					visiturl = "http://zone.example/zone/index.aspx?vs=1";
				} else {
					visiturl = "http://zone.example/zone/showmyzone.aspx?vs=1&friuserid="
							+ userid;
				}
				SystemUtil.openWebSiteV2(context, visiturl);
			}
		});
	}

	/**
	 * A null result shows a generic message, a nonzero errortype shows the server's msg, and
	 * errortype 0 builds a dialog whose OK opens SignDetailAct with result.list under
	 * "signdetail". The cast needs result.list to be Serializable at run time, or a
	 * ClassCastException is thrown.
	 */
	private void signAction(final SignBean result) {
		if (result == null) {
			Msg.show(context, "异常");
		} else {
			if (result.errortype != 0) {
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
	}

	@Override
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		if (intent != null) {
			// The default is the signed-in id, so a missing "userid" extra means the own profile;
			// e.g. extra 42 with UserBean.userid 7 gives ismyself false.
			userid = intent.getIntExtra("userid", UserBean.userid);
			ismyself = userid == UserBean.userid;
	
			nick = intent.getStringExtra("nick");		
			// avatar is only compared with the login face in onResume; a missing extra leaves it
			// null.
			avatar = intent.getStringExtra("avatar");			

			backkeyExit = false;
			phone_ace_text_information_name_id.setText(nick);
			phone_ace_text_use_id.setText(userid + "");
		}
		// Both requests are started together here and again from the error-layout retry.
		readSignature();
		readUserInfo();
	}

	private void readSignature() {
		ReadSignatureTask readsign = new ReadSignatureTask(act);
		readsign.setUserid(userid);
		readsign.setListener(new ReadSignatureTask.ReadSignatureListener() {
			@Override
			public void onOver(UserInfoJsonBean result) {
				// If the result or its info is null nothing changes, so the avatar keeps whatever
				// was shown before.
				if (result != null && result.info != null) {
					if (ismyself && !TextUtils.isEmpty(result.info.memo)) {
						if(LoginHelper.UserStone<=0) LoginHelper.UserStone=result.info.stone;
					}
					// For the current user null is passed, so showAvatar falls back to
					// UserBean.userface. UserStone is copied only for the current user, with a
					// signature and only while it is still zero or negative.
					showAvatar(userid, ismyself ? null:result.info.userface);
				}
			}
		}).exec();
	}

	private void readUserInfo() {
		ReadUserInfoTask readinfo = new ReadUserInfoTask(act);
		readinfo.setUserid(userid);
		readinfo.setListener(new ReadUserInfoTask.ReadUserInfoListener() {
			@Override
			public void onOver(MyInfoPageBean result) {
				// Other users, and failed loads, fall into the else branch, which hides points,
				// rank and medals.
				if (ismyself && result != null && result.info != null) {
					phone_ace_keyongfen_id.setText(result.info.validcent + "");
					phone_ace_duanwei_id.setText(result.info.rank + "");
					phone_ace_keyongfen_id.setVisibility(View.VISIBLE);
					phone_ace_duanwei_id.setVisibility(View.VISIBLE);
					List<MedalBean> medalslist = result.medalslist;
					// An empty list leaves the medal view visible but with no text set. For three
					// medals, one builder and one listener are made on the first pass and all
					// three icons are appended to that builder.
					if (medalslist != null) {
						phone_ace_jiang_id.setVisibility(View.VISIBLE);
						Log.v("TAG", medalslist.size()+"----------------");
						// Final copies let the anonymous listener capture the view and the
						// builder, since ssb itself is reassigned in the loop. Each style change
						// re-sets the whole builder as the TextView's text.
						final TextView tmp = phone_ace_jiang_id;
						SpannableStringBuilder ssb = null;
						TextStyleUtil.OnTextStyleChangeListener textListener = null;
						for (MedalBean bean : medalslist) {
							if (ssb == null) {
								ssb = new SpannableStringBuilder();
								final SpannableStringBuilder tmps = ssb;
								textListener = new TextStyleUtil.OnTextStyleChangeListener() {
									@Override
									public void onStyleChange() {
										tmp.setText(tmps);
									}
								};
							}
							TextStyleUtil.appendIcon(pool, context, ssb, bean.img_path, textListener,
									SystemUtil.dip2px(MyselfOtherAct.this, 20));
						}
					}
				} else {
					phone_ace_keyongfen_id.setVisibility(View.GONE);
					phone_ace_duanwei_id.setVisibility(View.GONE);
					phone_ace_jiang_id.setVisibility(View.GONE);
				}
			}
		}).exec();
	}


	private void showAvatar(int userid, String avatarurl) {
		if (TextUtils.isEmpty(avatarurl)){
			if(!ismyself){
				phone_ace_persnal_center_head_img_id.setImageResource(R.drawable.img_hover1);
				return;
			}
			avatarurl = UserBean.userface;
		}
		if (avatarurl != null && avatarurl.indexOf("http://") == 0) {
			if (!TextUtils.isEmpty(avatarurl)) {
				CIM.from(context).displayImage(context, phone_ace_persnal_center_head_img_id,
						avatarurl, R.drawable.img_hover1, pool, 0, new CIM.ImageManageListener() {
							@Override
							public void onCompleted(Bitmap bitmap) {
								if (bitmap != null) {
									Bitmap bitmap1 = ImageUtil.toRoundCorner(bitmap, 100);
									phone_ace_persnal_center_head_img_id.setImageBitmap(bitmap1);
								}
							}
						});
			}
		} else {
			if (avatarurl != null) {
				int w = (int) getResources().getDimension(R.dimen.phone_ace_center_head_size);
				// The thumbnail is sized to the head-size dimension on both sides. A null result
				// leaves the current image in place.
				Bitmap cachedImage = UBitmap.getThumbnailBitmap(avatarurl, w, w);
				if (cachedImage != null) {
					cachedImage = ImageUtil.toRoundCorner(cachedImage, 100);
					phone_ace_persnal_center_head_img_id.setImageBitmap(cachedImage);
				}
			} else {
				phone_ace_persnal_center_head_img_id.setImageBitmap(null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101 && data != null) {
			data.getStringExtra("title");
			data.getIntExtra("pos", -1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LoginHelper loginhelper = initLogin();
		String tmp = loginhelper.getUserFace();
		// Only the own profile is refreshed, and only when the login face differs from the
		// "avatar" extra; avatar itself is not updated here.
		if (ismyself && !TextUtils.equals(avatar, tmp)) {
			UserBean.userface = loginhelper.getUserFace();
			showAvatar(userid, UserBean.userface);
		}
		Log.v("my", "onResume");
		// 切换账号之后，重新读取用户信息
		if (BaseApplication.useLoginOut) {
			readUserInfo();
			// Clearing the flag after starting the read limits the re-read to the first resume
			// after changeUserLogin sets it.
			BaseApplication.useLoginOut = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_ace_layout_my_fatie_id:
			gotoTopicList(0);
			break;
		case R.id.phone_ace_layout_my_huitie_id:
			gotoTopicList(1);
			break;
		case R.id.phone_ace_btn_get_message_id:
			// 进入私信页面
			com.solrano.msglib.SystemUtil.gotoMessageDetail(context, userid, nick, false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * gotoTopicList receives index 0 from the fatie layout and 1 from the huitie layout. The
	 * profile's userid and ismyself are passed along so MyListAct shows the same user.
	 */
	private void gotoTopicList(int index){
		Intent listIntent = new Intent(this,MyListAct.class);
		listIntent.putExtra("index", index);
		listIntent.putExtra("userid", userid);
		listIntent.putExtra("ismyself", ismyself);
		startActivity(listIntent);
	}
}
