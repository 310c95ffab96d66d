/*
 * Shows a personal-center screen either for the signed-in user or for another user whose id
 * arrives in the launching intent. onCreate finds the views and registers click handlers, then
 * initData decides whose page it is and starts a signature task and a user-info task, whose
 * callbacks fill in the avatar, points, rank, job, medal icons and the new-reply marker. On the
 * user's own page the rows lead to sign-in, avatar editing, the message list and settings; for
 * another user the message row opens a conversation with them and the settings row goes back.
 * onResume reloads the avatar and name from the login helper and reads the user info again. State
 * is shared through the fields userid and ismyself and through static values in UserBean,
 * LoginHelper and BaseApplication.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrano.common.user.UserBean;
import com.solrano.common.utils.ImageUtil;
import com.solrano.common.utils.UBitmap;
import com.solrano.lexundownmanager.DloadMainAct;
import com.solrano.login.UpdateUserinfoActivity;
import com.solrano.login.utils.LoginHelper;
import com.solrano.loginlib.bean.json.UserInfoJsonBean;
import com.solrano.msglib.MessageConversationList;
import com.solrano.sjbj.bean.SignBean;
import com.solrano.sjbj.task.ReadSignatureTask;
import com.solrano.sjbj.task.ReadUserInfoTask;
import com.solrano.sjbj.task.SignInTask;
import com.solrano.sjbj.util.CIM;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjbj.util.TextStyleUtil;
import com.solrano.sjgslib.bean.MedalBean;
import com.solrano.sjgslib.bean.MyInfoBean;
import com.solrano.sjgslib.pagebean.MyInfoPageBean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的
 */
public class MyselfAct extends BaseActivity implements View.OnClickListener {
	/**
	 * Id of the user whose page is shown; stays 0 until initData reads the intent, so handlers
	 * must not rely on it before then.
	 */
	private int userid = 0;
	private String nick = "";
	private String avatar = "";
	/**
	 * Starts as true and is only settled in initData, which runs after initEvent, so click
	 * handlers must read it when they fire rather than when they are registered.
	 */
	private boolean ismyself = true;
	private View solrano_ace_btn_one_key_registration;// 签到
	TextView phone_ace_keyongfen_id;// 可用分
	TextView phone_ace_duanwei_id;// 段位
	TextView phone_ace_jiang_id;// 奖章
	/**
	 * Unread-message badge; on the own page onResume hands it to DefaultAct for updating, and the
	 * message row hides it.
	 */
	TextView id_message_tips;
	private ImageView phone_ace_persnal_center_head_img_id;// 头像
	private TextView phone_ace_text_information_name_id;
	private TextView phone_ace_text_use_id;
	TextView phone_ace_zhiwu_id;// 职务
	LinearLayout phone_ace_layout_my_down_id;// 下载
	LinearLayout phone_ace_layout_my_fatie_id;// 我的发帖
	LinearLayout phone_ace_layout_my_huitie_id;// 我的回帖
	LinearLayout phone_ace_layout_my_shoucang_id;// 我的收藏
	LinearLayout phone_ace_layout_set_up_id;// 设置
	LinearLayout phone_ace_layout_my_xiaoxi_id;
	LinearLayout phone_ace_layout_my_kongjian_id;
	LinearLayout phone_ace_layout_mine_id;// 个人中心
	TextView tv_zhiwei;
	/**
	 * Marker for new replies to the user's topics, toggled by showTopicNewrlyTipc.
	 */
	ImageView id_send_topic_relynum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_ace_new_personal_center_2);
		// Called first so the login state is ready; initData must follow initView because it
		// writes into the name and id views for other users.
		initLogin();
		initView();
		initEvent();
		initData();
		BaseApplication.IsClickTopicItem = false;
	}

	@Override
	protected void initView() {
		super.initView();
		phone_ace_layout_mine_id = (LinearLayout) findViewById(R.id.phone_ace_layout_mine_id);
		phone_ace_layout_mine_id.setOnClickListener(this);
		phone_ace_layout_set_up_id = (LinearLayout) findViewById(R.id.phone_ace_layout_set_up_id);
		phone_ace_layout_my_xiaoxi_id = (LinearLayout) findViewById(R.id.phone_ace_layout_my_xiaoxi_id);
		phone_ace_layout_my_kongjian_id = (LinearLayout) findViewById(R.id.phone_ace_layout_my_kongjian_id);
		phone_ace_layout_set_up_id.setOnClickListener(this);
		phone_ace_layout_my_xiaoxi_id.setOnClickListener(this);
		phone_ace_layout_my_fatie_id = (LinearLayout) findViewById(R.id.phone_ace_layout_my_fatie_id);
		phone_ace_layout_my_huitie_id = (LinearLayout) findViewById(R.id.phone_ace_layout_my_huitie_id);
		phone_ace_layout_my_shoucang_id = (LinearLayout) findViewById(R.id.phone_ace_layout_my_shoucang_id);
		phone_ace_layout_my_fatie_id.setOnClickListener(this);
		phone_ace_layout_my_huitie_id.setOnClickListener(this);
		phone_ace_layout_my_shoucang_id.setOnClickListener(this);
		phone_ace_layout_my_down_id = (LinearLayout) findViewById(R.id.phone_ace_layout_my_down_id);
		phone_ace_layout_my_down_id.setOnClickListener(this);
		phone_ace_persnal_center_head_img_id = (ImageView) findViewById(R.id.phone_ace_pic_id);
		phone_ace_text_information_name_id = (TextView) findViewById(R.id.phone_ace_name_id);
		phone_ace_text_use_id = (TextView) findViewById(R.id.phone_ace_id_id);
		phone_ace_keyongfen_id = (TextView) findViewById(R.id.phone_ace_keyongfen_id);
		phone_ace_duanwei_id = (TextView) findViewById(R.id.phone_ace_duanwei_id);
		phone_ace_zhiwu_id = (TextView) findViewById(R.id.phone_ace_zhiwu_id);
		phone_ace_jiang_id = (TextView) findViewById(R.id.phone_ace_jiang_id);
		id_message_tips = (TextView) findViewById(R.id.id_message_tips);
		solrano_ace_btn_one_key_registration = findViewById(R.id.solrano_ace_btn_one_key_registration);
		tv_zhiwei = (TextView) findViewById(R.id.id_zhiwei_tv);
		id_send_topic_relynum = (ImageView) findViewById(R.id.id_send_topic_relynum);
		// Sets up the image pool that showAvatar and the medal icons load through, so it must run
		// before initData starts the tasks.
		initPool();
	}

	@SuppressWarnings("unused")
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
						// 跳到交易页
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
		// Always true at this point, because initEvent runs before initData has read the intent.
		if (ismyself) {
			// 编辑头像
			phone_ace_persnal_center_head_img_id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This check is what stops another user's avatar from opening the edit screen,
					// since the listener above is registered before ismyself is known.
					if (!ismyself) {
						return;
					}
					Intent intent = new Intent(context, UpdateUserinfoActivity.class);
					startActivity(intent);
				}
			});
		}
		// Retry action for the error layout: repeats both network reads that initData starts.
		setClickErrorLayoutListener(new ClickErrorLayout() {
			@Override
			public void onClick() {
				// 获取自己的签名
				readSignature();
				// 获取用户信息
				readUserInfo();
			}
		});
		phone_ace_layout_my_kongjian_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The own page opens the zone index; any other page adds the viewed userid as the
				// friend id.
				String visiturl = "";
				if (ismyself) {
					visiturl = "http://zone.portal.example/zone/index.aspx?vs=1";
				} else {
					visiturl = "http://zone.portal.example/zone/showmyzone.aspx?vs=1&friuserid=" + userid;
				}
				SystemUtil.openWebSiteV2(context, visiturl);
			}
		});
		if (ismyself) {
			// 签到
			solrano_ace_btn_one_key_registration.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Msg.showdialog(act, "正在签到...");
					SignInTask task = new SignInTask(act);
					// The sign-in request is authenticated with the MD5 key from the login helper.
					task.setMd5Key(initLogin().getMd5Key());
					task.setListener(new SignInTask.SignInTaskListener() {
						@Override
						public void onOver(SignBean result) {
							Msg.hideDialog();
							signAction(result);
						}
					}).exec();
				}
			});
		}
	}

	/**
	 * A null result shows a generic error, a nonzero errortype shows the server message, and only
	 * errortype 0 opens a dialog whose OK button leads to the sign-in details.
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
					try {
						Intent intent = new Intent(context, SignDetailAct.class);
						Bundle bd = new Bundle();
						// result.list is cast to Serializable to travel in the bundle; if the cast
						// or the start fails, the exception is caught and the dialog is still
						// dismissed below.
						bd.putSerializable("signdetail", (Serializable) result.list);
						intent.putExtras(bd);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dialogMiss();
				}

				@Override
				public void onCancel() {
					dialog.dialogMiss();
				}
			});
		}
	}

	@Override
	protected void initData() {
		super.initData();
		Intent intent = this.getIntent();
		if (intent != null) {
			// With no "userid" extra the id falls back to the signed-in user, so a plain launch
			// shows the user's own page.
			userid = intent.getIntExtra("userid", UserBean.userid);
			ismyself = (userid == UserBean.userid);
			if (ismyself) {
				nick = UserBean.nick;
				avatar = UserBean.userface;
			} else {
				nick = intent.getStringExtra("nick");
				avatar = intent.getStringExtra("avatar");
				phone_ace_text_information_name_id.setText(nick);
				phone_ace_text_use_id.setText(userid + "");
				// On another user's page the back key does not use the base class's exit
				// behaviour.
				this.backkeyExit = false;
			}
		}
		// 获取签名
		readSignature();
		// 获取用户信息
		readUserInfo();
	}

	private void readSignature() {
		ReadSignatureTask readsign = new ReadSignatureTask(act);
		readsign.setUserid(userid);
		readsign.setListener(new ReadSignatureTask.ReadSignatureListener() {
			@Override
			public void onOver(UserInfoJsonBean result) {
				if (result != null && result.info != null) {
					// The stone count is taken from this response only on the user's own page, with a
					// signature (memo) and while it is not already positive, so an existing value is
					// never overwritten.
					if (ismyself && !TextUtils.isEmpty(result.info.memo) && LoginHelper.UserStone <= 0) {
						LoginHelper.UserStone = result.info.stone;
					}
					// For the own page null is passed, so showAvatar falls back to the stored
					// UserBean.userface rather than the URL in this response.
					showAvatar(userid, ismyself ? null : result.info.userface);
				}
			}
		}).exec();
	}

	/**
	 * Runs from initData and again from every onResume, so on first launch it runs twice.
	 */
	private void readUserInfo() {
		ReadUserInfoTask readinfo = new ReadUserInfoTask(act);
		readinfo.setUserid(userid);
		readinfo.setListener(new ReadUserInfoTask.ReadUserInfoListener() {
			@Override
			public void onOver(MyInfoPageBean result) {
				// Stats are only filled for the own page; for other users, or on a failed read,
				// the points, rank and medal views are hidden.
				if (ismyself && result != null && result.info != null) {
					MyInfoBean info = result.info;
					phone_ace_keyongfen_id.setText("" + info.validcent);
					phone_ace_duanwei_id.setText("" + info.rank);
					phone_ace_keyongfen_id.setVisibility(View.VISIBLE);
					phone_ace_duanwei_id.setVisibility(View.VISIBLE);

					// 职务 info.job
					if (TextUtils.isEmpty(info.job)) {
						// 无职务
						tv_zhiwei.setVisibility(View.GONE);
					} else {
						tv_zhiwei.setVisibility(View.VISIBLE);
						tv_zhiwei.setText("职务:" + info.job);
					}
					Log.v("myself", "职务:" + info.job);
					showTopicNewrlyTipc(result.topicnewrly);

					// 奖章
					List<MedalBean> medalslist = result.medalslist;
					if (medalslist != null) {
						phone_ace_jiang_id.setVisibility(View.VISIBLE);
						Log.v("TAG", medalslist.size() + "----------------");
						SpannableStringBuilder ssb = null;
						TextStyleUtil.OnTextStyleChangeListener textListener = null;
						for (MedalBean bean : medalslist) {
							// One builder and one listener are made on the first medal and shared
							// by the rest, so every icon lands in the same text; with an empty
							// list the view is shown but its text is left as it was.
							if (ssb == null) {
								ssb = new SpannableStringBuilder();
								final TextView tmp = phone_ace_jiang_id;
								final SpannableStringBuilder tmps = ssb;
								textListener = new TextStyleUtil.OnTextStyleChangeListener() {
									@Override
									public void onStyleChange() {
										tmp.setText(tmps);
									}
								};
							}
							// Each medal image is added as an icon 20 dp high converted to pixels;
							// when an icon's style changes, the listener sets the whole builder on
							// the medal view again.
							TextStyleUtil.appendIcon(pool, context, ssb, bean.img_path, textListener, SystemUtil.dip2px(MyselfAct.this, 20.0F));
						}
					} else {
						phone_ace_jiang_id.setVisibility(View.GONE);
					}
				} else {
					phone_ace_keyongfen_id.setVisibility(View.GONE);
					phone_ace_duanwei_id.setVisibility(View.GONE);
					phone_ace_jiang_id.setVisibility(View.GONE);
				}
			}
		}).exec();
	}

	/** 显示头像 */
	private void showAvatar(int userid, String avatarurl) {
		// Empty URL: another user gets the default picture, while the own page falls back to
		// UserBean.userface.
		if (TextUtils.isEmpty(avatarurl)) {
			if (!ismyself) {
				phone_ace_persnal_center_head_img_id.setImageResource(R.drawable.picture_default_large_img);
				return;
			}
			// 使用原路径
			avatarurl = UserBean.userface;
		}
		if (avatarurl != null && avatarurl.indexOf("http://") == 0) {
			if (!TextUtils.isEmpty(avatarurl)) {
				CIM.from(context).displayImage(context, phone_ace_persnal_center_head_img_id, avatarurl, R.drawable.picture_default_large_img, pool, 0, new CIM.ImageManageListener() {
					@Override
					public void onCompleted(Bitmap bitmap) {
						if (bitmap != null && !bitmap.isRecycled()) {
							// Rounds the loaded bitmap's corners with radius 5 before showing it,
							// the same treatment as the local-file branch.
							Bitmap bitmap1 = ImageUtil.toRoundCorner(bitmap, 5);
							phone_ace_persnal_center_head_img_id.setImageBitmap(bitmap1);
						}
					}
				});

			}
		} else if (avatarurl != null) {
			int w = (int) getResources().getDimension(R.dimen.phone_ace_center_head_size);
			Bitmap cachedImage = UBitmap.getThumbnailBitmap(avatarurl, w, w);
			if (cachedImage != null && !cachedImage.isRecycled()) {
				cachedImage = ImageUtil.toRoundCorner(cachedImage, 5);
				phone_ace_persnal_center_head_img_id.setImageBitmap(cachedImage);
			}
		} else {
			// Reached only when the own page's stored userface is also null, which clears the
			// image.
			phone_ace_persnal_center_head_img_id.setImageBitmap(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 101:
				if (data != null) {
					data.getStringExtra("title");
					data.getIntExtra("pos", -1);
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ismyself) {
			DefaultAct.setMessageNoticeOnSelf(id_message_tips);
		}
		// 判断头像是否更换
		LoginHelper loginhelper = initLogin();
		String tmpavatar = loginhelper.getUserFace();
		// ismyself is tested first, so the null avatar that getStringExtra can give for another
		// user never reaches equals.
		if (ismyself && !avatar.equals(tmpavatar)) {
			// 更换头像
			UserBean.userface = loginhelper.getUserFace();
			showAvatar(userid, UserBean.userface);
		}
		if (ismyself) {
			// Re-reads the own identity from UserBean on every resume, in case it changed on
			// another screen.
			userid = UserBean.userid;
			nick = UserBean.nick;
			avatar = UserBean.userface;
			phone_ace_text_information_name_id.setText(loginhelper.getNick());
			phone_ace_text_use_id.setText(userid + "");
		}
		Log.v("my", "onResume");
		readUserInfo();
		// Clears the logout flag that changeUserLogin sets.
		if (BaseApplication.useLoginOut) {
			BaseApplication.useLoginOut = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.phone_ace_layout_my_fatie_id:// 我的发帖
				gotoTopicList(0);
				break;
			case R.id.phone_ace_layout_my_huitie_id:// 我的回复
				gotoTopicList(1);
				break;
			case R.id.phone_ace_layout_my_shoucang_id:// 我的收藏
				gotoTopicList(2);
				break;
				
			case R.id.phone_ace_layout_my_xiaoxi_id:// 消息
				// 清除消息通知
				if (ismyself) {
					id_message_tips.setVisibility(View.GONE);
					DefaultAct.noticeMessage(0);
					
					Intent intent = new Intent();
					intent.setClass(context, MessageConversationList.class);
					startActivity(intent);
					
				} else {
					com.solrano.msglib.SystemUtil.gotoMessageDetail(context, userid, nick, false);
				}
				break;
			case R.id.phone_ace_layout_set_up_id:// 设置
				if (ismyself) {
					Intent intent = new Intent(context, SetUpAct.class);
					startActivity(intent);
				} else {
					// On another user's page the settings row acts as a back button.
					goback();
				}
				break;
			case R.id.phone_ace_layout_mine_id:// 个人中心
				{
					Intent intent = new Intent(context, UpdateUserinfoActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.phone_ace_layout_my_down_id:// 下载
				{
					Intent intent = new Intent(context, DloadMainAct.class);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * index selects the list tab: 0 posts, 1 replies, 2 favourites, as the onClick cases pass;
	 * userid and ismyself let the list show the viewed user's items.
	 */
	private void gotoTopicList(int index) {
		// MyListAct
		Intent listIntent = new Intent(this, MyListAct.class);
		listIntent.putExtra("index", index);
		listIntent.putExtra("userid", userid);
		listIntent.putExtra("ismyself", ismyself);
		startActivity(listIntent);
	}

	/**
	 * A null view is skipped; any count above zero shows the marker, zero or a negative count
	 * hides it.
	 */
	public void showTopicNewrlyTipc(int topicnewrly) {
		if (id_send_topic_relynum != null) {
			if (topicnewrly > 0) {
				id_send_topic_relynum.setVisibility(View.VISIBLE);
			} else {
				id_send_topic_relynum.setVisibility(View.GONE);
			}
		}
	}
}
