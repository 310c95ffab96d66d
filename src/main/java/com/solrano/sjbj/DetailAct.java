/*
 * Shows one forum topic's detail screen. The topic id comes from the launching intent, and read()
 * loads the topic with a DetailTask. showTopicContent then picks a BaseDetail subclass and a
 * middle layout by topic type, and hands that object the data, pools and reply listeners. From
 * then on the detail object owns rendering and replying. This activity sends the results of child
 * screens (reference reply, reply text, file picker) back into it, and the "more" popup drives
 * reply order, favourites and management.
 */
package com.solrano.sjbj;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrano.common.user.UserBean;
import com.solrano.lexunspecalwindow.dialog.DialogUtil;
import com.solrano.sendtopic.SelResActivity;
import com.solrano.sendtopic.util.Util;
import com.solrano.sjbj.adapter.ReplyAdapter;
import com.solrano.sjbj.detail.BaseDetail;
import com.solrano.sjbj.detail.GeneralTopic;
import com.solrano.sjbj.detail.PictureTopic;
import com.solrano.sjbj.detail.SendRelyHelp;
import com.solrano.sjbj.detail.SoftTopic;
import com.solrano.sjbj.detail.TC;
import com.solrano.sjbj.detail.TK;
import com.solrano.sjbj.detail.VoteTopic;
import com.solrano.sjbj.task.AddFavTask;
import com.solrano.sjbj.task.CommonTask;
import com.solrano.sjbj.task.DetailTask;
import com.solrano.sjbj.task.OnTaskListener;
import com.solrano.sjbj.task.SetBaseTask;
import com.solrano.sjbj.util.CRuntime;
import com.solrano.sjbj.util.DetailHelper;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjbj.view.ReplyFloor;
import com.solrano.sjgslib.bean.AdvVoteBean;
import com.solrano.sjgslib.bean.AdvVoteItemBean;
import com.solrano.sjgslib.bean.PartContentBean;
import com.solrano.sjgslib.bean.RlyBean;
import com.solrano.sjgslib.bean.TopicAttachmentBean;
import com.solrano.sjgslib.bean.TopicBean;
import com.solrano.sjgslib.bean.TopicVoteBean;
import com.solrano.sjgslib.cache.TopicCacheAdo;
import com.solrano.sjgslib.data.RlyOperate;
import com.solrano.sjgslib.pagebean.BasePageBean;
import com.solrano.sjgslib.pagebean.RlyFloorPageBean;
import com.solrano.sjgslib.pagebean.TopicDetailPageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DetailAct extends BaseActivity {

	final String TAG = "DetailAct";
	// 回复楼层
	public List<RlyBean> floorList;
	/**
	 * Read from the "topicid" intent extra; it stays 0 when the extra or the intent is missing. It
	 * is used for loading, for the favourite request and for the vote-cache lookup.
	 */
	private int topicid;
	/**
	 * Dialog id that onCreateDialog answers with the upload-wait progress dialog.
	 */
	public final int TIPS_DIALOG_FACE = 20;
	//本地的帖子信息
	public BaseDetail detail;
	// 详情主布局
	private View mainlayout;

	private View community_detail_comment_total_layout;
	private Resources res;

	// 是否已经登录
	private boolean islogin;

	/**
	 * Set in showTopicContent: TC.ANSWER when cid is 1, otherwise TC.ELSE.
	 */
	private int tc;
	/**
	 * Set in showTopicContent from topictype; any value that matches no listed TK constant becomes
	 * TK.ELSE.
	 */
	private int tk;

	// 帖子的类型，如：投票等
	private int topictype;
	// 帖子的大分类id
	private int cid;
	/**
	 * True only while a "more floor" CommonTask is between onTaskStart and onTaskOver.
	 */
	boolean isreading_moreReply = false;
	/**
	 * Built once by initPopup and reused on every later tap of the more button.
	 */
	private PopupWindow popup;
	private ImageView phone_ace_img_reverse_order_id, phone_ace_img_collect_note_id;
	private TextView phone_ace_text_reverse_order_id;
	private View phone_ace_more_menu_one;
	private View phone_ace_more_menu_two;
	private View phone_ace_more_menu_third;
	private View phone_ace_more_menu_share;
	private View phone_ace_more_menu_manage;
	private View phone_ace_more_menu_manage_line;
	private View phone_act_head_imbtn_more_id;
	private View phone_ace_btn_refresh_id;
	private ImageView phone_ace_btn_refresh_img_id;
	LinearLayout ly_upload_res;
	ImageView upload_img_icon;
	ImageButton upload_img_delete_id;
	TextView upload_size;
	TextView upload_name;
	EditText ace_endit_comment_content_id;

	ImageButton imgbt_akeyboard_id;
	Button leuxn_btn_send_id;
	/**
	 * Request code for the SelResActivity picker; onActivityResult matches it to prepare an
	 * attachment.
	 */
	final int UPLOAD_IMG = 1010;
	TopicAttachmentBean uploadFileBean = null;
	long fileSize = 0;
	SendRelyHelp sendRelyHelp;
	ProgressDialog progressDialog_face;
	ProgressBar upload_progress_bar_id;
	/**
	 * Computed by setCanMange when topic data arrives. initMenuEvent reads it on every popup
	 * opening, so the manage entry follows the latest load.
	 */
	boolean canmanage = false;
	private LinearLayout ace_detail_layout;
	/**
	 * Created with the activity, so scroll requests posted to it run on the UI thread in a later
	 * message rather than during the current update.
	 */
	private final Handler mHandler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.phone_ace_post_detail_c7);

		// Set before any view work; the base class reads this flag for back-key handling.
		super.backkeyExit = false;
		res = getResources();

		// 帖子一开始要判断是否为登录状态
		initLogin();
		// Login state is captured once here for the detail object. Later listeners re-check it
		// with initLogin().isLogin(1) instead.
		islogin = lh.isLogin();

		// initView calls initPool, so pool is already assigned when SendRelyHelp receives it on
		// the next line.
		initView();
		sendRelyHelp = new SendRelyHelp(this, pool);
		initEvent();
		initData();
		// Registers this activity under actkey; the same key is passed to SetBestAct.
		CRuntime.add(actkey, act);
	}

	@Override
	protected void initView() {
		super.initView();
		Intent intent = getIntent();
		if (intent != null) {
			// Without an intent or extra, topicid remains 0 and the load request goes out with 0.
			topicid = intent.getIntExtra("topicid", 0);
		}
		System.out.println("Topicid:   " + topicid);
		mainlayout = findViewById(R.id.ace_detail);
		// Stays hidden until showTopicContent has built the detail view, so a failed load never
		// shows an empty frame.
		mainlayout.setVisibility(View.GONE);
		phone_act_head_imbtn_more_id = findViewById(R.id.phone_act_head_imbtn_more_id); 
		ace_detail_layout = (LinearLayout)findViewById(R.id.ace_detail_layout);

		findViewById(R.id.solrano_edit_comment_layout_id).setVisibility(
				View.GONE);
		community_detail_comment_total_layout = findViewById(R.id.community_detail_comment_total_layout);
		
		phone_ace_btn_refresh_id = findViewById(R.id.phone_ace_btn_refresh_id);
		phone_ace_btn_refresh_img_id = (ImageView) findViewById(R.id.phone_ace_btn_refresh_img_id);
		ace_endit_comment_content_id = (EditText) findViewById(R.id.ace_endit_comment_content_id);
		initPool();
		ly_upload_res = (LinearLayout) findViewById(R.id.phone_ace_upload_res);
		upload_img_icon = (ImageView) findViewById(R.id.phone_ace_img_icon);
		upload_img_delete_id = (ImageButton) findViewById(R.id.phone_ace_att_img_delete_id);
		upload_size = (TextView) findViewById(R.id.phone_ace_upload_size);
		upload_name = (TextView) findViewById(R.id.phone_ace_upload_name);
		upload_progress_bar_id = (ProgressBar) findViewById(R.id.ace_outbox_send_progress_bar_id);
		ly_upload_res.setVisibility(View.GONE);

		leuxn_btn_send_id = (Button) findViewById(R.id.leuxn_btn_send_id);

	}

	/** 初始化所有元素事件 */
	@Override
	protected void initEvent() {
		super.initEvent();

		// The error layout's click retries the same load, for example after a network error.
		setClickErrorLayoutListener(new BaseActivity.ClickErrorLayout() {
			@Override
			public void onClick() {
				read();
			}
		});
		// initPopup runs on every click, not just the first, so menu handlers see the current
		// detail and canmanage values.
		phone_act_head_imbtn_more_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopup();
				popup.showAsDropDown(v);
			}
		});

		/** 去除键盘的监听事件 */
		mainlayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SystemUtil.hideInputMethod(act);
				return false;
			}
		});

		phone_ace_btn_refresh_id.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refeshClick();
			}
		});
		findViewById(R.id.ace_post_img_head_id).setOnClickListener(authorclick);
		findViewById(R.id.ace_detail_nick_userid_layout).setOnClickListener(
				authorclick);

		// Opens the resource picker with id 0; the chosen file comes back through onActivityResult
		// under UPLOAD_IMG.
		findViewById(R.id.ace_post_imgbt_akeyboard_id).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.v("msg", "上传图片.............");
						SystemUtil.hideInputMethod(DetailAct.this);
						Intent i = new Intent(context,
								SelResActivity.class);
						i.putExtra("id", 0);
						startActivityForResult(i, UPLOAD_IMG);
					}
				});
	}

	/**
	 * Does nothing before the topic has loaded or while a reply refresh is already running, so
	 * refreshes never overlap and the icon never double-spins.
	 */
	public void refeshClick(){

		if (detail == null || detail.isRefreshingReply == true ) {
			return;
		}
		Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.sql_detail_reply_refresh_anim);  
		if(phone_ace_btn_refresh_img_id != null && operatingAnim !=null){
			// A linear interpolator keeps the rotation at a steady speed instead of easing at each
			// cycle.
			LinearInterpolator lin = new LinearInterpolator();  
			operatingAnim.setInterpolator(lin);  
			phone_ace_btn_refresh_img_id.startAnimation(operatingAnim); // 开始动画
		}
		
		// The finish listener is registered before the refresh starts, so even a finish that
		// arrives at once stops the spinning icon.
		detail.setRefreshReplyFinisheListener(new BaseDetail.RefreshReplyFinisheListener() {
			
			@Override
			public void refreshFinishe() {
				if(phone_ace_btn_refresh_img_id != null){
					phone_ace_btn_refresh_img_id.clearAnimation();
				}
			}
		});
		
		detail.commentOnlyAuthor(true);
	}
	/**
	 * Clicks on the author's avatar or nick are ignored until the topic has loaded.
	 */
	private View.OnClickListener authorclick = new View.OnClickListener() {
		public void onClick(View v) {
			if (detail == null || detail.topic == null) {
				return;
			}
			gotoOtherSpace(detail.topic.userid, detail.topic.nick,
					detail.topic.headimg);
		}
	};

	private void gotoOtherSpace(int userid, String nick, String avatar) {
		// Opens the profile only when the login check with argument 1 passes and the author is not
		// the signed-in user.
		if (initLogin().isLogin(1) && userid != UserBean.userid) {
			Intent intent = new Intent(context, MyselfOtherAct.class);
			intent.putExtra("userid", userid);
			intent.putExtra("nick", nick);
			intent.putExtra("avatar", avatar);
			intent.putExtra("ismyself", false);
			startActivity(intent);
		}
	}
	
	private void initPopup() {
		// Inflated only once; later calls reuse the same window and views.
		if (popup == null) {
			View popupWindow = LayoutInflater.from(this).inflate(
					R.layout.phone_ace_more_menu, null);
			phone_ace_more_menu_one = popupWindow
					.findViewById(R.id.phone_ace_more_menu_one);
			phone_ace_more_menu_two = popupWindow
					.findViewById(R.id.phone_ace_more_menu_two);
			phone_ace_more_menu_third = popupWindow
					.findViewById(R.id.phone_ace_more_menu_third);
			phone_ace_text_reverse_order_id = (TextView) popupWindow
					.findViewById(R.id.phone_ace_text_reverse_order_id);
			phone_ace_img_collect_note_id = (ImageView) popupWindow
					.findViewById(R.id.phone_ace_img_collect_note_id);
			phone_ace_img_reverse_order_id = (ImageView) popupWindow
					.findViewById(R.id.phone_ace_img_reverse_order_id);
			phone_ace_more_menu_share = popupWindow
					.findViewById(R.id.phone_ace_more_menu_share);
			// The final true makes the popup focusable, so it takes key and touch input while
			// open.
			popup = new PopupWindow(popupWindow,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A non-null background lets the popup close on outside touches and the back key on
			// older Android versions.
			popup.setBackgroundDrawable(new BitmapDrawable());
			phone_ace_more_menu_manage = popupWindow
					.findViewById(R.id.phone_ace_more_menu_manage);
			phone_ace_more_menu_manage_line = popupWindow
					.findViewById(R.id.phone_ace_more_menu_manage_line);
		}
		initMenuEvent();

	}

	private void initMenuEvent() {
		if (phone_ace_more_menu_one != null) {
		}
		// Attached only once detail exists. Because this method runs at each popup opening, a tap
		// after loading binds the handler.
		if (phone_ace_more_menu_two != null&&detail!=null) {
			// 倒序查看
			phone_ace_more_menu_two.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismissing only while the activity is alive avoids touching a window that is
					// being torn down.
					if(act!=null && !act.isFinishing())
					   {
						popup.dismiss();
						}
					if (detail.topic == null) {
						Msg.show(context, "帖子不存在");
						return;
					}
					// With no replies there is nothing to reorder, so the label is left as is.
					if (detail.topic.rlycount <= 0) {
						Msg.show(context, "暂时没有评论");
						return;
					}
					
					// The label text holds the toggle state. On the first tap it reads "倒序查看", so
					// it becomes "顺序查看" with the normal-order icon; the next tap swaps it back.
					if(phone_ace_text_reverse_order_id.getText().equals("倒序查看"))
					{
						phone_ace_text_reverse_order_id.setText("顺序查看");
						phone_ace_img_reverse_order_id.setImageResource(R.drawable.test_normal_order);
		
					}
					else
					{
						phone_ace_text_reverse_order_id.setText("倒序查看");
						phone_ace_img_reverse_order_id.setImageResource(R.drawable.test_reverse_order);
					}
					detail.commentOnlyAuthor(false);
				}
			});
		}
		if (phone_ace_more_menu_third != null) {
			// 收藏
			phone_ace_more_menu_third.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (detail == null || detail.topic == null) {
						Msg.show(context, "帖子不存在");
						return;
					}
					if(act!=null && !act.isFinishing())
					   {
						popup.dismiss();
						}
					Msg.showdialog(act, "正在收藏,请稍候...");
					AddFavTask task = new AddFavTask(act);
					// The request uses the topicid field, which came from the intent, together
					// with the loaded title.
					task.setContext(context).setParams(topicid,
							detail.topic.title);
					task.setListener(new SetBaseTask.SetBaseListener() {

						@Override
						public void onOver(BasePageBean result) {
							if (result == null) {
								Msg.show(context, "收藏失败");
							} else if (result.errortype > 0
									&& result.errortype != 102) {
								Msg.show(context, result.msg);
							} else {
								phone_ace_img_collect_note_id.setImageResource(R.drawable.test_have_collect_note);
								Msg.show(context, "收藏成功");
							}
							// The progress dialog is closed on all three outcomes.
							Msg.hideDialog();
						}
					}).exec();
				}
			});
		}

		if (phone_ace_more_menu_share != null) {
			phone_ace_more_menu_share.setVisibility(View.GONE);
		}

		if (phone_ace_more_menu_manage != null) {

			// The manage entry and its separator are shown only when canmanage is true; otherwise
			// both are hidden.
			if (canmanage) {
				phone_ace_more_menu_manage_line.setVisibility(View.VISIBLE);
				phone_ace_more_menu_manage.setVisibility(View.VISIBLE);
				phone_ace_more_menu_manage
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(act!=null && !act.isFinishing())
								   {
									popup.dismiss();
									}
								// Builds the management page address from topicid and
								// UserBean.lxt, then opens it in a browser view.
								String uri2 = "https://forum.example/bbs_manage.php"
										+ "?topicId=" + topicid + "&lxt="
										+ UserBean.lxt;
								SystemUtil.openWebSiteV2(context, uri2);

							}
						});
			} else {
				phone_ace_more_menu_manage_line.setVisibility(View.GONE);
				phone_ace_more_menu_manage.setVisibility(View.GONE);
			}

		}
	}

	// 渲染所有数据
	@Override
	protected void initData() {
		super.initData();

		// Clears the header title before loading. initData also runs for request code 101 to
		// reload the whole topic.
		if (headtitle != null) {
			headtitle.setText("");
		}
		read();

	}

	@SuppressWarnings("unchecked")
	private void showTopicContent(TopicDetailPageBean info) {
		if (info != null) {
			TopicBean topic = info.topic;
			// Type and category change only for a topic with a positive id; otherwise the previous
			// values, initially 0, are kept.
			if (topic != null && topic.topicid > 0) {
				this.topictype = topic.topictype;
				this.cid = topic.cid;
			}
			if (topic != null) {
				setCanMange(info.canmanage, topic.userid);
			}

			if (this.cid == 1) {
				tc = TC.ANSWER;
			} else {
				tc = TC.ELSE;
			}
			int layoutid = 0;
			boolean isVoted = false;
			// The first switch turns topictype into tk. For example, a type that equals no listed
			// constant gives tk = TK.ELSE, which the second switch renders with the composite
			// layout and GeneralTopic.
			switch (topictype) {
			case TK.VOTE:
				// 投票
				tk = TK.VOTE;
				break;
			case TK.HIDE:
				tk = TK.HIDE;
				break;
			case TK.VOTE_gaoji:
				// 高级投票
				tk = TK.VOTE_gaoji;
				break;
			case TK.WISH:
				tk = TK.WISH;
				break;
			case TK.SOFT:
				tk = TK.SOFT;
				break;

			case TK.GAME:
				tk = TK.GAME;
				break;
			case TK.THEME:
				tk = TK.THEME;
				break;
			case TK.PIC:
				// 图片发布
				tk = TK.PIC;
				break;
			case TK.EBOOK:
				tk = TK.EBOOK;
				break;
			case TK.MUSIC:
				tk = TK.MUSIC;
				break;
			case TK.VIDEO:
				tk = TK.VIDEO;
				break;
			default:
				tk = TK.ELSE;

			}

			switch (tk) {

			case TK.VOTE:
				// 投票贴XML,投票
				TopicCacheAdo cacheado = new TopicCacheAdo(context);
				if (cacheado.hasVote(UserBean.userid, topicid)) {
					isVoted = true;
					layoutid = R.layout.phone_ace_post_middle_vote_finish;
				} else {
					layoutid = R.layout.phone_ace_post_middle_vote;
				}
				detail = new VoteTopic(context);
				break;
			case TK.HIDE:
				// 普通帖子
				layoutid = R.layout.phone_ace_post_middle_composite;
				detail = new GeneralTopic(context);
				break;
			case TK.VOTE_gaoji:
				// 高级投票的投票贴UI
				Log.v(TAG, "VOTE_gaoji===================");
				AdvVoteBean bean = info.advvotetopic;
				// copy2Topic runs first so info.topic and info.topicvotelist hold the
				// advanced-vote data. The cache lookup below uses the advanced bean's topic id.
				copy2Topic(info);
				// 这里是高级投票和静态投票不同的地方
				cacheado = new TopicCacheAdo(context);
				if (cacheado.hasVote(UserBean.userid, bean.topicid)) {
					isVoted = true;
					layoutid = R.layout.phone_ace_post_middle_vote_finish;
				} else {
					layoutid = R.layout.phone_ace_post_middle_vote;
				}
				detail = new VoteTopic(context);

				break;
			case TK.WISH:
				// 普通帖子
				layoutid = R.layout.phone_ace_post_middle_composite;
				detail = new GeneralTopic(context);
				break;
			// All resource types share the resources layout and SoftTopic.
			case TK.SOFT:
			case TK.GAME:
			case TK.THEME:
			case TK.EBOOK:
			case TK.MUSIC:
			case TK.VIDEO:
				// 资源帖子，单独使用资源布局
				layoutid = R.layout.phone_ace_post_middle_resources;
				detail = new SoftTopic(context);
				break;
			case TK.PIC:
				// 图片发布
				layoutid = R.layout.phone_ace_post_middle_composite;
				detail = new PictureTopic(context);
				break;
			default:

				// 普通帖子
				layoutid = R.layout.phone_ace_post_middle_composite;
				detail = new GeneralTopic(context);

			}
			Log.v(HXY, "TK=" + tk + ", TC=" + tc);
			// Configuration order: app, pool, TK/TC, vote state, data, login, then the layout. The
			// four listeners are assigned before run() so they exist when rendering starts.
			detail.setApp(this.app);
			detail.setPool(this.pool);
			// 设置页面的形式
			detail.setTK_TC(tk, tc);
			detail.setIsVoted(isVoted);

			// 传递数据data
			detail.setData(info);
			// 设置状态是否已经登录
			detail.setIsLogin(islogin);
			detail.setView(layoutid);
			detail.refrlylistener = new ReplyAdapter.ReferenceReply() {

				@Override
				public void onClick(int refreplyid) {
					// The reference-reply screen is started with request 100. onActivityResult
					// then posts the returned text against the returned rlyid.
					if (initLogin().isLogin(1)) {
						Intent intent = new Intent(context,
								SendRefReplyAct.class);
						intent.putExtra("rlyid", refreplyid);
						startActivityForResult(intent, 100);
					}
				}
			};

			detail.answerlistener = new ReplyAdapter.AnswerSetBestQues() {

				@Override
				public void onClick(int topicid, int rlyid) {
					Intent intent = new Intent(context, SetBestAct.class);
					intent.putExtra("rlyid", rlyid);
					intent.putExtra("topicid", topicid);
					// Passes the topic's score and this activity's actkey along with the chosen
					// reply and topic ids.
					intent.putExtra("score", topic.score);
					intent.putExtra("actkey", actkey);
					startActivity(intent);
				}
			};

			detail.usernicklistener = new ReplyAdapter.ReplyUserNick() {

				@Override
				public void onClick(int userid, String nick, String avatar) {
					gotoOtherSpace(userid, nick, avatar);
				}
			};
			detail.showHideFloorListener = new ReplyAdapter.ShowHideFloorListener() {

				@Override
				public void onClick(final List<RlyBean> list,
						final ReplyFloor replyFloor) {
					// Each guard gives the same message: an empty list, no floor view, a topic id
					// of 0 or less, or a last entry whose rid is 0 or less. That last rid is the
					// cursor for fetching further floor replies.
					if (list == null || list.size() <= 0
							|| replyFloor == null) {
						Msg.show(act, "暂时无法获取更多的回复");
						return;
					}
					if (detail.topic.topicid <= 0) {
						Msg.show(act, "暂时无法获取更多的回复");
						return;
					}
					if (list.get(list.size() - 1).rid <= 0) {
						Msg.show(act, "暂时无法获取更多的回复");
						return;

					}
					CommonTask task = new CommonTask();
					task.setListener(new OnTaskListener() {
						String error_msg = "";
						List<RlyBean> tmplist = null;

						@Override
						public void onTaskStart() {
							isreading_moreReply = true;
						}

						@Override
						public void onTaskOver(Object val) {
							isreading_moreReply = false;
							DialogUtil.hideLoadingDialog();
							if (tmplist != null && tmplist.size() > 0) {
								try {
									// Fetched replies are inserted after the first two entries.
									// For example, [a,b,c] plus [x,y] gives [a,b,x,y,c]. If the
									// insert throws, the exception is ignored and the view is
									// rebuilt from the list as it stands.
									list.addAll(2, tmplist);
								} catch (Exception e) {

								}
								if (detail.rlyAdapter != null) {
									try {
										// The floor's first child view is removed before the
										// adapter adds the rebuilt reply view for the whole list.
										replyFloor.removeViewAt(0);
										detail.rlyAdapter.addOneReplyView(list,
												replyFloor);
									} catch (Error | Exception e) {
										Msg.show(act, "暂时无法获取更多的回复");
									}

								}
							} else {
								// error_msg starts as "", so a null result shows an empty message.
								Msg.show(act, error_msg);
							}
						}

						@Override
						public void onTaskDo() {
							RlyOperate rlyOperate = new RlyOperate(DetailAct.this);
							RlyFloorPageBean result = rlyOperate.GetMoreFloor(
									detail.topic.topicid,
									list.get(list.size() - 1).rid);
							if (result != null) {
								Log.v(TAG, "--result:"+result.errortype+"msg:"+result.msg);
							}
							// Only an error type of 0 with a non-null floor list fills tmplist;
							// any other non-null result supplies the message instead.
							if (result != null && result.errortype == 0
									&& result.floorlist != null) {
								tmplist = result.floorlist;
							} else if (result != null) {
								error_msg = result.msg;
							}
						}

					});
					// The loading dialog is shown right after the task starts and is hidden in
					// onTaskOver.
					task.execute();
					DialogUtil.showmiddleLoadingDialog(act, "正在加载更多回复...");
				}
			};
			detail.run();
			mainlayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void setCanMange(int can,int userId) {
		// Management is allowed when the server flag is positive, or failing that when the topic
		// belongs to the signed-in user. For example, can = 0 with userId equal to UserBean.userid
		// still gives true.
		canmanage = can > 0 ? true : false;
		if (!canmanage) {
			canmanage = userId == UserBean.userid ? true : false;
		}
		Log.v(TAG, " info.canmanage:" + can + "  -   " + canmanage);
	}

	private void copy2Topic(TopicDetailPageBean info) {

		// Requires info.topic, advvotetopic and both of its lists to be non-null. It overwrites
		// the plain topic's id, forum, author and score with the advanced-vote values.
		AdvVoteBean advvotetopic = info.advvotetopic;
		info.topic.topicid = advvotetopic.topicid;
		info.topic.forumid = advvotetopic.forumid;
		info.topic.userid = advvotetopic.userid;
		info.topic.score = advvotetopic.score;
		String str = "";

		// The part contents are joined in order into one description; an empty list gives "".
		for (PartContentBean bean : advvotetopic.contentlist) {
			str += bean.msg;
		}
		info.topic.descrip = str;
		List<TopicVoteBean> topicvotelist = new ArrayList<TopicVoteBean>();
		for (AdvVoteItemBean ben : info.advvoteitemlist) {
			TopicVoteBean vote = new TopicVoteBean();
			vote.itemno = ben.rid;
			vote.topicid = ben.topicid;
			// Each option text is item name plus remark, with every "///" turned into a line
			// break. For example, "Red" + "///bright" gives "Red\nbright".
			vote.tcontent = ben.itemname + ben.itemremark;
			vote.tcontent = vote.tcontent.replaceAll("///", "\n");
			vote.tnum = ben.votenums;
			topicvotelist.add(vote);
		}
		
		Log.v(TAG, "str:"+str+"  vote size:"+topicvotelist.size());
		info.topicvotelist = topicvotelist;
	}

	/** 将帖子详情页面的滚动条自动移动到底部 */
	public void scrollToBottom() {

		// Scroll offset is content height minus viewport height. For example, 3000 − 1200 scrolls
		// to y = 1800. Zero or a negative value means the content already fits, so nothing moves.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// 获取界面最大高度
				int off = ace_detail_layout.getMeasuredHeight()
						- mainlayout.getHeight();
				if (off > 0) {
					mainlayout.scrollTo(0, off);
				}

			}
		});

	}

	/** 将帖子详情页面的滚动条自动移动到评论列表顶部 */
	public void scrollToCommentTop() {

		mHandler.post(new Runnable() {
			@Override
			public void run() {

				// Offset is content height minus the comment block's height. For example, 3000 −
				// 800 scrolls to y = 2200. Failures are only logged.
				try {
					// 最顶部的帖子详情布局高度
					int off = ace_detail_layout.getMeasuredHeight()
							- community_detail_comment_total_layout
									.getMeasuredHeight();
					if (off > 0) {
						mainlayout.scrollTo(0, off);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode : " + requestCode);
		// Each branch needs non-null result data. Requests 100 and 103 hand their text to
		// detail.sendReply, with reference id 0 for request 103.
		if (requestCode == 100 && data != null) {
			// 获取回复列表的点击时的发送报文
			String msg = data.getStringExtra("msg");
			int refid = data.getIntExtra("rlyid", 0);
			if (!TextUtils.isEmpty(msg)) {
				detail.sendReply(msg, refid);
			}
		} else if (requestCode == 101 && data != null) {
			// 刷新帖子本身
			initData();
		} else if (requestCode == 103 && data != null) {
			try {
				String msg = data.getStringExtra("sendmessage");
				if (!TextUtils.isEmpty(msg)) {
					detail.sendReply(msg, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == UPLOAD_IMG && data != null) {
			String tmpFilePath = data.getStringExtra("url");
			// The upload view appears only if the file exists, but the attachment bean is filled
			// either way. File.length() is 0 for a missing file.
			File uploadFile = new File(tmpFilePath);
			if (uploadFile.exists()) {
				sendRelyHelp.showUploadView(tmpFilePath, uploadFile.length());
			}

			sendRelyHelp.uploadFileBean = new TopicAttachmentBean();
			sendRelyHelp.uploadFileBean.title = "";
			sendRelyHelp.uploadFileBean.localurl = tmpFilePath;
			sendRelyHelp.uploadFileBean.filesize = uploadFile.length();
			// The file type is derived from the local path and stored for the later upload.
			sendRelyHelp.uploadFileBean.exfiletype = Util
					.getFiletypeByUrl(sendRelyHelp.uploadFileBean.localurl);
		} 
	}

	private void read() {
		// Without a network, the error layout is shown with a retry, and no request or dialog is
		// started.
		if (!SystemUtil.isNetworkAvilable(context)) {
			showError(R.string.public_text_no_network, true,
					R.drawable.leuxn_ico_wifi_gray);
		} else {
			hideError();

			Msg.showdialog(act,"正在加载中...");
			DetailTask task = new DetailTask(act);
			task.setContext(context).setTopicid(topicid);
			task.setListener(new DetailTask.DetailLoadListener() {

				public void onOver(TopicDetailPageBean info) {
					// A positive error type shows the server message on the error layout. A null
					// result only closes the dialog. A valid result renders the topic and forwards
					// its message count.
					if (info != null && info.errortype > 0) {
						showError(info.msg, true);
					} else if (info != null) {
						showTopicContent(info);
						DefaultAct.noticeMessage(info.msgcount);
					}
					Msg.hideDialog();
				}

			});
			task.exec();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时销毁此页面数据
		BaseApplication.IsClickTopicItem = false;
		clearBqCache();
		uploadFileBean = null;
		fileSize = 0;
	}
	@Override
	protected void onStop() {
		if(sendRelyHelp != null){
			// Any running upload is stopped when the screen leaves the foreground, before the base
			// class handles onStop.
			sendRelyHelp.stopUpload();
		}
	
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 清除缓存的表情
	 */
	private void clearBqCache() {
		// FaceCache is a shared static map. Each bitmap that is not yet recycled is recycled, then
		// the map is cleared so no recycled bitmap stays reachable. Errors are only logged.
		try {
			Map<String, Bitmap> FaceCache = DetailHelper.FaceCache;
			if (FaceCache != null) {
				Set<String> keySet = FaceCache.keySet();
				for (String key : keySet) {
					Bitmap bitMap = FaceCache.get(key);
					if (bitMap != null && !bitMap.isRecycled()) {
						bitMap.recycle();
						Log.v(HXY, "---删除缓存表情--" + key);
					}
				}
				FaceCache.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建弹出层
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// For TIPS_DIALOG_FACE, creates the upload-wait progress dialog and keeps a reference to
		// it; every other id goes to the base class.
		if (id == TIPS_DIALOG_FACE) {
			progressDialog_face = com.solrano.login.dialog.DialogUtil.showProgressDialog(this,
					getString(R.string.waitfor_upload_fimg_mm));
			return progressDialog_face;
		}
		return super.onCreateDialog(id);
	}
}
