/*
 * Shows the paged reply list for one topic, whose data arrives as Intent extras, and lets the user
 * load more rows, pull to refresh, change the order, favourite the topic and send replies.
 * onCreate must run initView, initEvent and initData in that order, because each step uses views
 * or objects the one before it created. initData builds a BaseReply from the JSON extras and gives
 * one replylist to the Reply2Adapter and to BaseReply, so rows added by read() or by
 * pull-to-refresh appear in all three. Replies written in other screens come back through
 * onActivityResult and go to BaseReply.sendReply, or are held as an attachment in SendRelyHelp.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrano.common.user.UserBean;
import com.solrano.lexunspecalwindow.customerview.BottomLinearLayout;
import com.solrano.sendtopic.util.Util;
import com.solrano.sjbj.adapter.Reply2Adapter;
import com.solrano.sjbj.detail.BaseReply;
import com.solrano.sjbj.detail.SendRelyHelp;
import com.solrano.sjbj.task.AddFavTask;
import com.solrano.sjbj.task.PullToRefreshTask;
import com.solrano.sjbj.task.SetBaseTask;
import com.solrano.sjbj.task.TopicReplyTask;
import com.solrano.sjbj.util.CRuntime;
import com.solrano.sjbj.util.DetailHelper;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.bean.BestAnswerBean;
import com.solrano.sjgslib.bean.PartContentBean;
import com.solrano.sjgslib.bean.RlyBean;
import com.solrano.sjgslib.bean.RlyFloorBean;
import com.solrano.sjgslib.bean.TopicAttachmentBean;
import com.solrano.sjgslib.bean.TopicBean;
import com.solrano.sjgslib.bean.TopicExBean;
import com.solrano.sjgslib.data.RlyOperate;
import com.solrano.sjgslib.pagebean.BasePageBean;
import com.solrano.sjgslib.pagebean.TopicRlyListPageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Paging state is kept in page and isreading, and pull-to-refresh has its own flag,
 * isRefeshReading. Any code that resets the list must also reset page to match the rows it keeps.
 */
public class ReplyActivity extends BaseActivity {

	final String TAG = "ReplyActivity";
	private View phone_act_head_imbtn_more_id;
	private View phone_ace_btn_refresh_id;
	private ImageView phone_ace_btn_refresh_img_id;
	PullToRefreshListView pullToRefreshListView;
	ListView replyListView;
	Reply2Adapter replyAdapter;
	private View community_detail_comment_total_layout;
	/**
	 * This same list object is handed to the adapter and to baseReply in initData, so it must be
	 * cleared and refilled in place; assigning a new list would break that link.
	 */
	List<RlyFloorBean> replylist = new ArrayList<RlyFloorBean>();
	final int PAGE_SIZE = 20;
	/**
	 * The number of the next page read() will request, not the page on screen. It starts at 1 and
	 * goes up only after a successful load.
	 */
	public int page = 1;
	/**
	 * True from the moment read() starts a request until its onOver runs. Only the scroll listener
	 * checks it before starting another load.
	 */
	boolean isreading = false;
	boolean isRefeshReading = false;
	public int commentOrderBy = 1;
	private int topictype;
	public BaseReply baseReply;
	private int topicid;
	public List<RlyBean> floorList;
	SendRelyHelp sendRelyHelp;
	private boolean islogin;
	private int tk, tc;
	private PopupWindow popup;
	private View phone_ace_more_menu_one;
	private View phone_ace_more_menu_two;
	private View phone_ace_more_menu_third;
	private View phone_ace_more_menu_share;
	private TextView phone_ace_text_reverse_order_id;
	private ImageView phone_ace_img_collect_note_id, phone_ace_img_reverse_order_id;
	private Resources res;
	private final Handler mHandler = new Handler();

	private int cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.phone_ace_post_detail_reply);
		this.backkeyExit = false;
		res = this.getResources();
		initLogin();
		// initLogin() has to run first, because it sets up lh, which is read here.
		this.islogin = this.lh.isLogin();
		initView();
		initEvent();
		initData();
		// Registers this activity under actkey. SetBestAct receives the same actkey in
		// showTopicContent.
		CRuntime.add(this.actkey, this.act);
	}

	BottomLinearLayout bottomview;

	@Override
	protected void initView() {
		super.initView();
		this.phone_act_head_imbtn_more_id = this.findViewById(R.id.phone_act_head_imbtn_more_id);
		this.community_detail_comment_total_layout = this.findViewById(R.id.community_detail_comment_total_layout);
		this.phone_ace_btn_refresh_id = this.findViewById(R.id.phone_ace_btn_refresh_id);
		this.phone_ace_btn_refresh_img_id = (ImageView) this.findViewById(R.id.phone_ace_btn_refresh_img_id);
		// The image pool is created here, before initData, because initData passes it to
		// Reply2Adapter and SendRelyHelp.
		this.initPool();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ace_post_comment_list_id_2);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Skips a new pull while a refresh is still running. The flag is only set inside
				// doWorking, so a second pull that arrives before the work starts is not blocked.
				if (isRefeshReading)
					return;
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				PullToRefreshTask task = new PullToRefreshTask(ReplyActivity.this);
				task.setContext(ReplyActivity.this).setPullToRefreshListView(pullToRefreshListView);
				task.setListener(new PullToRefreshTask.PullToRefreshWork() {
					List<RlyFloorBean> tmplist;

					@Override
					public void onCompleted() {
						isRefeshReading = false;
						if (tmplist != null) {
							// The refresh always fetches page 1 with PAGE_SIZE rows, so the next
							// load-more must ask for page 2. For example, after a refresh that
							// returns 20 rows, scrolling to the bottom requests rows 21 to 40.
							page = 2;
							replylist.clear();
							replylist.addAll(tmplist);
							replyAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void doWorking() {
						isRefeshReading = true;
						RlyOperate ado = new RlyOperate(context);
						TopicRlyListPageBean result = ado.GetRlyListNew(topicid, baseReply.commentOrderBy, 1, PAGE_SIZE, 0);
						if (result != null && result.errortype == 0 && result.rlylist != null) {
							// tmplist stays null when the request fails, when errortype is not 0,
							// or when there is no list, and onCompleted then leaves the shown list
							// unchanged.
							tmplist = result.rlylist;
						}
					}
				}).exec();
			}
		});
		replyListView = pullToRefreshListView.getRefreshableView();
		// This footer view is shown by read() while a page is loading and hidden again in its
		// onOver.
		bottomview = setBottomView(replyListView);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		this.setClickErrorLayoutListener(new ClickErrorLayout() {
			@Override
			public void onClick() {
				// Retries loading from the current page. Unlike the scroll listener, this path
				// does not check isreading.
				read(false);
			}
		});
		this.phone_act_head_imbtn_more_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopup();
				popup.showAsDropDown(v);
			}
		});
		this.phone_ace_btn_refresh_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (baseReply == null || baseReply.isRefreshingReply) {
					return;
				}
				// The refresh icon spins until BaseReply calls refreshFinishe, which clears the
				// animation. The guard above stops a second refresh from starting while one is in
				// progress.
				Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.sql_detail_reply_refresh_anim);
				if (phone_ace_btn_refresh_img_id != null && operatingAnim != null) {
					LinearInterpolator lin = new LinearInterpolator();
					operatingAnim.setInterpolator(lin);
					phone_ace_btn_refresh_img_id.startAnimation(operatingAnim);
				}
				baseReply.setRefreshReplyFinisheListener(new BaseReply.RefreshReplyFinisheListener() {
					@Override
					public void refreshFinishe() {
						if (phone_ace_btn_refresh_img_id != null) {
							phone_ace_btn_refresh_img_id.clearAnimation();
						}
					}
				});
				baseReply.commentOnlyAuthor(true);
			}
		});

		this.replyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					try {
						// 停止滚动的时候，判断状态
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							Log.v(TAG, "滚到了最底部,可以读取数据了");
							if (!isreading) {
								read(false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void gotoOtherSpace(int userid, String nick, String avatar) {
		// Opens the profile screen only when the user is logged in and the tapped user is not the
		// current user in UserBean.userid. Otherwise the tap does nothing.
		if (this.initLogin().isLogin(1) && userid != UserBean.userid) {
			Intent intent = new Intent(this.context, MyselfAct.class);
			intent.putExtra("userid", userid);
			intent.putExtra("nick", nick);
			intent.putExtra("avatar", avatar);
			intent.putExtra("ismyself", false);
			this.startActivity(intent);
		}
	}

	private void initPopup() {
		// 加载popupWindow的布局文件
		if (popup == null) {
			View popupWindow = LayoutInflater.from(this).inflate(R.layout.phone_ace_more_menu, null);
			phone_ace_more_menu_one = popupWindow.findViewById(R.id.phone_ace_more_menu_one);
			phone_ace_more_menu_two = popupWindow.findViewById(R.id.phone_ace_more_menu_two);
			phone_ace_more_menu_third = popupWindow.findViewById(R.id.phone_ace_more_menu_third);
			phone_ace_text_reverse_order_id = (TextView) popupWindow.findViewById(R.id.phone_ace_text_reverse_order_id);
			phone_ace_img_collect_note_id = (ImageView) popupWindow.findViewById(R.id.phone_ace_img_collect_note_id);
			phone_ace_img_reverse_order_id = (ImageView) popupWindow.findViewById(R.id.phone_ace_img_reverse_order_id);
			phone_ace_more_menu_share = popupWindow.findViewById(R.id.phone_ace_more_menu_share);

			popup = new PopupWindow(popupWindow, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
			// Setting a background drawable on a focusable PopupWindow lets a touch outside the
			// popup or the back key close it.
			popup.setBackgroundDrawable(new BitmapDrawable());
			initMenuEvent();
		}
	}

	private void initMenuEvent() {
		if (phone_ace_more_menu_one != null) {
		}
		if (phone_ace_more_menu_two != null && baseReply != null) {
			phone_ace_more_menu_two.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!(act == null || act.isFinishing())) {
						popup.dismiss();
					}
					// The popup is dismissed before these checks run, so it closes even when the
					// topic is missing or has no replies.
					if (baseReply.topic == null) {
						Msg.show(context, "帖子不存在");
					} else {
						if(baseReply.topic.rlycount<=0){
							Msg.show(context, "暂时没有评论");
							return;
						}
						// The label shows the order the next tap will switch to. It flips with
						// each tap, and then BaseReply.commentOnlyAuthor(false) reloads the
						// replies. If rlycount is zero or less, the method returns before the
						// label changes.
						if (phone_ace_text_reverse_order_id.getText().equals("倒序查看")) {
							phone_ace_text_reverse_order_id.setText("顺序查看");
							phone_ace_img_reverse_order_id.setImageResource(R.drawable.test_normal_order);
						} else {
							phone_ace_text_reverse_order_id.setText("倒序查看");
							phone_ace_img_reverse_order_id.setImageResource(R.drawable.test_reverse_order);
						}
						baseReply.commentOnlyAuthor(false);
					}

				}
			});
		}
		if (this.phone_ace_more_menu_third != null) {
			this.phone_ace_more_menu_third.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (baseReply == null || baseReply.topic == null) {
						Msg.show(context, "帖子不存在");
					} else {
						if (!(act == null || act.isFinishing())) {
							popup.dismiss();
						}
						// The progress dialog opened here is closed by Msg.hideDialog() at the end
						// of onOver, which every result path reaches.
						Msg.showdialog(act, "正在收藏,请稍候...");
						AddFavTask task = new AddFavTask(act);
						task.setContext(context).setParams(topicid, baseReply.topic.title);
						task.setListener(new SetBaseTask.SetBaseListener() {
							@Override
							public void onOver(BasePageBean result) {
								// Errortype 0 or errortype 102 ends in the collected icon and a
								// success message. A null result shows a failure message. Any
								// other positive errortype shows the server's msg instead.
								if (result == null) {
									Msg.show(context, "收藏失败");
								} else if (result.errortype > 0) {
									if (result.errortype != 102) {
										Msg.show(context, result.msg);
									} else {
										phone_ace_img_collect_note_id.setImageResource(R.drawable.test_have_collect_note);
										Msg.show(context, "收藏成功");
									}
								} else {
									phone_ace_img_collect_note_id.setImageResource(R.drawable.test_have_collect_note);
									Msg.show(context, "收藏成功");
								}
								Msg.hideDialog();
							}
						}).exec();
					}
				}
			});
		}
		if (phone_ace_more_menu_share != null) {
			// 屏蔽掉分享的菜增加布局
			this.phone_ace_more_menu_share.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		super.initData();
		// Also runs again from onActivityResult for request 101, so it must be able to rebuild
		// everything: a new BaseReply, a cleared list, page set back to 1 and a new SendRelyHelp.
		if (this.headtitle != null) {
			this.headtitle.setText("");
		}
		System.out.println("Topicid:   " + topicid);
		this.baseReply = new BaseReply(this);
		Intent replyIntent = this.getIntent();
		this.baseReply.tk = replyIntent.getIntExtra("tk", 0);
		this.baseReply.tc = replyIntent.getIntExtra("tc", 0);
		Gson gs = new Gson();
		// Each extra holds a JSON string. When an extra is missing, Gson gets null and returns
		// null, so fields such as topic or bestanswer can be null from here on.
		this.baseReply.topic = gs.fromJson(replyIntent.getStringExtra("topic"), TopicBean.class);
		this.baseReply.isreplyhidetopic = replyIntent.getBooleanExtra("isreplyhidetopic", false);
		this.baseReply.canreply = replyIntent.getBooleanExtra("canreply", false);
		this.baseReply.replymsg = replyIntent.getStringExtra("replymsg");
		this.baseReply.islogin = replyIntent.getBooleanExtra("islogin", false);
		this.baseReply.isVoted = replyIntent.getBooleanExtra("isVoted", false);
		this.baseReply.ismyself = replyIntent.getBooleanExtra("ismyself", false);
		this.baseReply.bestanswer = gs.fromJson(replyIntent.getStringExtra("bestanswer"), BestAnswerBean.class);
		this.baseReply.exlist = gs.fromJson(replyIntent.getStringExtra("exlist"), new TypeToken<List<TopicExBean>>() {}.getType());
		this.baseReply.content = gs.fromJson(replyIntent.getStringExtra("content"), new TypeToken<List<PartContentBean>>() {}.getType());
		// When the extra is missing, topicid falls back to -1, which fails the check below and
		// closes the activity.
		topicid = replyIntent.getIntExtra("topicid", -1);
		String rlylistString = replyIntent.getStringExtra("rlylist");
		List<RlyFloorBean> tmpList = gs.fromJson(rlylistString, new TypeToken<List<RlyFloorBean>>() {}.getType());
		Log.v(TAG, "" + rlylistString);
		Log.v(TAG, "topicid:" + topicid + "=-=tmpList.size()=" + (tmpList == null ? 0 : tmpList.size()));
		if (this.topicid < 0) {
			Msg.show(this, "帖子id不正确");
			this.finish();
		} else {
			this.page = 1;
			replylist.clear();
			replyAdapter = new Reply2Adapter(act, pool);
			replyAdapter.setCanReply(true);
                        // Adapter, baseReply and list are linked before the first read(), so rows
                        // from page 1 go straight into the shared list.
                        replyAdapter.setTopic(this.baseReply.topic);
			baseReply.rlyAdapter = replyAdapter;
			baseReply.rlylist = replylist;
			replyAdapter.setList(replylist);
			replyListView.setAdapter(replyAdapter);
			this.baseReply.rlylist = replylist;
			// read(false) shows the loading dialog because page is 1 here.
			read(false);
			showTopicContent();
		}
		this.sendRelyHelp = new SendRelyHelp(this, this.pool);
	}

	private void showTopicContent() {
		// All three listeners are placed on baseReply before baseReply.run() is called at the end
		// of this method.
		baseReply.refrlylistener = new Reply2Adapter.ReferenceReply() {
			@Override
			public void onClick(int refreplyid) {
				if (initLogin().isLogin(1)) {
					Intent intent = new Intent(context, SendRefReplyAct.class);
					intent.putExtra("rlyid", refreplyid);
					// Request code 100: onActivityResult reads the message and rlyid from the
					// result and sends the reply as a quote of that reply.
					startActivityForResult(intent, 100);
				}
			}
		};

		baseReply.answerlistener = new Reply2Adapter.AnswerSetBestQues() {
			@Override
			public void onClick(int topicid, int rlyid) {
				Intent intent = new Intent(context, SetBestAct.class);
				intent.putExtra("rlyid", rlyid);
				intent.putExtra("topicid", topicid);
				intent.putExtra("score", baseReply.topic.score);
				intent.putExtra("actkey", actkey);
				startActivity(intent);
			}
		};

		baseReply.usernicklistener = new Reply2Adapter.ReplyUserNick() {
			@Override
			public void onClick(int userid, final String nick, final String avatar) {
				gotoOtherSpace(userid, nick, avatar);
			}
		};
		baseReply.run();
	}

	public void scrollToCommentTop() {
		this.setListViewPos(replyListView, 0);
	}

	public void setListViewPos(ListView listview, int pos) {
		// smoothScrollToPosition only exists from API level 8, so older devices jump to the row
		// with setSelection.
		if (Build.VERSION.SDK_INT >= 8) {
			listview.smoothScrollToPosition(pos);
		} else {
			listview.setSelection(pos);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode : " + requestCode);
		// Request codes: 100 returns a quoted reply with its rlyid, 101 rebuilds all data, 103
		// returns a plain reply sent with refid 0, and UPLOAD_IMG returns an attachment path in
		// "url".
		if (requestCode == 100 && data != null) {
			String msg = data.getStringExtra("msg");
			int refid = data.getIntExtra("rlyid", 0);
			if (!TextUtils.isEmpty(msg)) {
				// An empty or missing message is ignored, so cancelling the reply screen sends
				// nothing.
				this.baseReply.sendReply(msg, refid);
			}
		} else if (requestCode == 101 && data != null) {
			this.initData();
		} else if (requestCode == 103 && data != null) {
			try {
				String msg = data.getStringExtra("sendmessage");
				if (!TextUtils.isEmpty(msg)) {
					this.baseReply.sendReply(msg, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == SendRelyHelp.UPLOAD_IMG && data != null) {
			String tmpFilePath = data.getStringExtra("url");
			// The attachment bean is filled in even when the file does not exist. In that case the
			// upload view is not shown and filesize is 0, because File.length() returns 0 for a
			// missing file.
			File uploadFile = new File(tmpFilePath);
			if (uploadFile.exists()) {
				this.sendRelyHelp.showUploadView(tmpFilePath, uploadFile.length());
			}
			this.sendRelyHelp.uploadFileBean = new TopicAttachmentBean();
			this.sendRelyHelp.uploadFileBean.title = "";
			this.sendRelyHelp.uploadFileBean.localurl = tmpFilePath;
			this.sendRelyHelp.uploadFileBean.filesize = uploadFile.length();
			this.sendRelyHelp.uploadFileBean.exfiletype = Util.getFiletypeByUrl(this.sendRelyHelp.uploadFileBean.localurl);
		}
	}

	// 读取评论
	public void read(boolean ispullRefresh) {
		// Without a network, only the error layout is shown. page and isreading stay as they were,
		// so tapping the error layout retries the same page.
		if (!SystemUtil.isNetworkAvilable(context)) {
			showError(R.string.public_text_no_network, true, R.drawable.leuxn_ico_wifi_gray);
		} else {
			hideError();
			// The blocking dialog appears only for the first page of a normal load. Later pages
			// show only the footer view.
			if (page == 1 && !ispullRefresh) {
				Msg.showdialog(this, "正在加载中...");
			}
			Log.v(TAG, "read   page:" + page);
			if (!ispullRefresh) {
				SystemUtil.showListViewBottom(replyListView, bottomview);
			}
			isreading = true;
			TopicReplyTask task = new TopicReplyTask(act);
			// Ordering uses baseReply.commentOrderBy, not this activity's commentOrderBy field, so
			// changing the order happens in BaseReply.
			task.setContext(context).setPage(page).setTopicid(topicid).setPagesize(PAGE_SIZE).setOrders(baseReply.commentOrderBy);
			task.setListener(new TopicReplyTask.TopicReplyLoadOver() {
				@Override
				public void onOver(TopicRlyListPageBean result) {
					isreading = false;
					// A null result or null list leaves both replylist and page unchanged, so the
					// next read asks for the same page again. For example, if page 3 fails, page
					// stays 3.
					if (result != null && result.rlylist != null) {
						replylist.addAll(result.rlylist);
						replyAdapter.notifyDataSetChanged();
						Log.v(TAG, "replylist: " + replylist.size() + "=========result.rlylist:  " + result.rlylist.size());
						page++;
					}
					if (!ispullRefresh) {
						Msg.hideDialog();
					}
					// The footer is hidden whether or not the load succeeded.
					SystemUtil.hideListViewBottom(replyListView, bottomview);
				}
			}).exec();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared flag in BaseApplication when the activity is destroyed.
		BaseApplication.IsClickTopicItem = false;
		this.clearBqCache();
	}

	@Override
	protected void onStop() {
		if (this.sendRelyHelp != null) {
			// Stops any attachment upload in progress before the activity stops, so it does not
			// keep running while the screen is not visible.
			this.sendRelyHelp.stopUpload();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 清除缓存中不需要的表情图片 */
	private void clearBqCache() {
		try {
			// FaceCache is a static cache shared through DetailHelper. Every bitmap in it is
			// recycled, so any other holder of these bitmaps will be left with recycled ones.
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
				// The map is cleared only after the loop over its keySet ends, because removing
				// entries while iterating would throw ConcurrentModificationException.
				FaceCache.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does the same work as the refresh button listener in initEvent, made public so other code
	 * can start a reply refresh with the same spinner and the same guard against overlapping
	 * refreshes.
	 */
	public void refeshClick() {
		if (baseReply == null || baseReply.isRefreshingReply) {
			return;
		}
		Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.sql_detail_reply_refresh_anim);
		if (phone_ace_btn_refresh_img_id != null && operatingAnim != null) {
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			phone_ace_btn_refresh_img_id.startAnimation(operatingAnim);
		}
		baseReply.setRefreshReplyFinisheListener(new BaseReply.RefreshReplyFinisheListener() {
			@Override
			public void refreshFinishe() {
				if (phone_ace_btn_refresh_img_id != null) {
					phone_ace_btn_refresh_img_id.clearAnimation();
				}
			}
		});
		baseReply.commentOnlyAuthor(true);
	}
}
