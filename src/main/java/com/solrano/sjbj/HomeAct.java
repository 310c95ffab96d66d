/*
 * Shows a paged, pull-to-refresh list of forum topics and a badge counting posts still waiting to
 * be sent. onCreate builds the views and listeners, then initData picks the forum: a positive
 * forumid is read directly, otherwise getphoneAndRead finds one from a saved device forum or a
 * PhoneInfoTask lookup and then reads. read fetches one page through TopicTask, and its callback
 * creates or extends the adapter; scrolling to the bottom moves to the next page. initListViewPage
 * resets paging and bumps readgen so replies to older requests are dropped. The isreading and
 * isover flags, shared by the scroll listener and read, keep one request in flight and stop paging
 * after the last page.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrano.common.user.UserBean;
import com.solrano.common.utils.UPreference;
import com.solrano.login.task.LoginTask;
import com.solrano.login.task.OnTaskOverListener;
import com.solrano.login.utils.LoginHelper;
import com.solrano.loginlib.bean.json.LoginJsonBean;
import com.solrano.sendtopic.SendingActivity;
import com.solrano.sendtopic.WriteTopicActivity;
import com.solrano.sendtopic.db.ado.ArticleAdo;
import com.solrano.sendtopic.send.SendSizeBroadcastReciver;
import com.solrano.sjbj.adapter.TopicAdapter;
import com.solrano.sjbj.bean.UaForumInfo;
import com.solrano.sjbj.task.PhoneInfoTask;
import com.solrano.sjbj.task.PullToRefreshTask;
import com.solrano.sjbj.task.TopicTask;
import com.solrano.sjbj.util.CIM;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SetUp;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjbj.util.UpdateSoftVersion;
import com.solrano.sjbj.util.UserInfo;
import com.solrano.sjgslib.bean.TopicBean;
import com.solrano.sjgslib.pagebean.PhoneTypeByUaPageBean;
import com.solrano.sjgslib.pagebean.TopicListPageBean;

import java.util.List;

public class HomeAct extends BaseActivity {
	private PullToRefreshListView pullToRefreshListView;
	private ListView listview;
	private View bottomview;
	private TopicAdapter adapter;
	private View ace_progressBar_loading_id;
	private View phone_ace_layou_post_pr_layout;
	private View phone_ace_layou_post_pr_id;
	private View phone_ace_layou_stwitch_id;
	private View ace_head_btn_filter_id;
	private View ace_listview_refresh;
	private TextView txtphonename;
	/**
	 * Forum whose topics are requested; a value of 0 or less makes initData and the error-layout
	 * retry resolve a forum through getphoneAndRead first.
	 */
	private int forumid;
	private int pid;
	private String title;
	private TextView phone_ace_text_post_number_id;
	private int pagesize = 10;
	/**
	 * One-based page number: read requests it, the scroll listener raises it, initListViewPage
	 * sets it back to 1, and a failed later page lowers it by one.
	 */
	private int pageindex = 1;
	/**
	 * A saved device forum with this id counts as absent, so getphoneAndRead asks the server
	 * again.
	 */
	public static int DefaultForumId = 9021;
	private UaForumInfo foruminfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_home);
		initLogin();
		
		// The fixed forum id is positive, so initData reads it at once and skips the device
		// lookup.
		forumid = 19733;
		title = "手机报价";
		Log.v("forumid", forumid + "   " + title);
		initView();
		initEvent();
		// After a forum switch onResume reads the chosen forum; reading here too would mix both lists.
		if (!BaseApplication.isChangeForum)
			initData();
		
		//注册广播接受者
		this.registerMyReceiver3();
		//请求接口验证账号密码
		if (UserBean.userid > 0) {
			// Only runs for a stored user id; anonymous users are never checked.
			checkPassword();
		}

		//刷新未发送帖子数目
	   int sendtopicnum = ArticleAdo.isHaveSend(context);
	   // Sets the badge from posts already queued, before the receiver reports any change.
	   this.showpostprocess(sendtopicnum);
		
		//统计
		this.openClientLog();
		
		System.out.println("4212D25CB527BDEEB746B94C3B10A8FF".toLowerCase());
	}

	private void openClientLog(){
	}

	//验证存储的密码是否正确
	private void  checkPassword(){
		// Forces a login with the stored user id, an empty second argument and UserBean.lxt; any
		// reply except a LoginJsonBean with errortype 0, including null, quits through
		// SystemUtil.systemQuit.
		LoginTask logintask = new LoginTask(act);
		logintask.setForce(true);
		logintask.setParams(UserBean.userid+"", "", UserBean.lxt);
		logintask.setListener(new OnTaskOverListener(){
			@Override
			public void onTaskStart() {
			
			}
			
			@Override
			public void onTaskOver(Object val) {
				if(val != null && val instanceof LoginJsonBean){
					LoginJsonBean obj = (LoginJsonBean)val;
					if(obj != null && obj.errortype == 0){
						return ;
					}
					
				}

				SystemUtil.systemQuit(act, true);
				return ;
			}
		});
		logintask.exec();
	}
	
	//注册广播接受者
	private SendSizeBroadcastReciver sendSizeReciver = null;
	/**
	 * Feeds broadcasts of the sendsize action into handler; onDestroy unregisters the receiver
	 * kept in sendSizeReciver.
	 */
	public void registerMyReceiver3(){
		//-----------要注册的广播信息
		sendSizeReciver = new SendSizeBroadcastReciver(handler);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.solrano.action.broad.sendsize.yy");
		this.registerReceiver(sendSizeReciver, intentFilter);
	}
	
	
	/**
	 * Only message code 100 is handled: arg1 of 2 resets paging and reads page 1 again, any other
	 * arg1 casts obj to an Integer count for the unsent-post badge.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				Log.v("post", msg.obj == null ? "null" : msg.obj.toString());

				//表示闪屏结束
				if (msg.arg1 == 2) {
					initListViewPage();
					read();
				} else {
					// 显示发帖进度
					int num = (Integer) msg.obj;
					Log.v(HXY, "当前发帖数量:" + num);
					showpostprocess(num);
				}
			} 
		}
	};
	
	//显示发帖进度
	private void showpostprocess(int num) {
		// A count of 3 shows the layout with text "3", 0 hides the layout and its text, and a
		// negative count leaves both unchanged.
		if (num > 0) {
			phone_ace_layou_post_pr_layout.setVisibility(View.VISIBLE);
			phone_ace_text_post_number_id.setText(num + "");
			phone_ace_text_post_number_id.setVisibility(View.VISIBLE);
		} else if (num == 0) {
			phone_ace_text_post_number_id.setText("");
			phone_ace_text_post_number_id.setVisibility(View.GONE);
			phone_ace_layou_post_pr_layout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.phone_ace_list_main_home_id);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Do work to refresh the list here.
						PullToRefreshTask task = new PullToRefreshTask(act);
						task.setContext(context).setPullToRefreshListView(
								pullToRefreshListView);
						task.setListener(new PullToRefreshTask.PullToRefreshWork() {
							@Override
							public void onCompleted() {
							}

							@Override
							public void doWorking() {
								// Pull refresh restarts at page 1 and calls read(true), which
								// skips the loading dialog and the list footer because the pull
								// header already shows progress.
								initListViewPage();
								read(true);
							}
						}).exec();
					}
				});
		listview = pullToRefreshListView.getRefreshableView();
		// This footer is what SystemUtil.showListViewBottom and hideListViewBottom toggle around
		// each non-pull read.
		bottomview = this.setBottomView(listview);
		ace_progressBar_loading_id = findViewById(R.id.ace_progressBar_loading_id);
		phone_ace_layou_post_pr_layout = findViewById(R.id.phone_ace_layou_post_pr_layout);
		phone_ace_text_post_number_id = (TextView) findViewById(R.id.phone_ace_text_post_number_id);
		// The layout starts visible with the number hidden; showpostprocess in onCreate then
		// settles both from the queued count.
		phone_ace_layou_post_pr_layout.setVisibility(View.VISIBLE);
		phone_ace_text_post_number_id.setVisibility(View.GONE);

		ace_head_btn_filter_id = findViewById(R.id.ace_head_btn_filter_id);

		txtphonename = (TextView) findViewById(R.id.include_head_btn_swtich_phone_type);
		txtphonename.setText("安卓论坛");

		phone_ace_layou_stwitch_id = findViewById(R.id.phone_ace_layou_stwitch_id);
		phone_ace_layou_post_pr_id = findViewById(R.id.phone_ace_layou_post_pr_id);

		ace_listview_refresh = findViewById(R.id.ace_listview_refresh);
		// Hidden until a second page with topics has loaded; clicking it reloads from page 1.
		ace_listview_refresh.setVisibility(View.GONE);
		super.initPool();

	}

	/**
	 * Takes the forum chosen on the selection screen; a missing forumid becomes 0, which makes
	 * initData resolve a device forum instead.
	 */
	private void initIntentData() {
		Intent i = BaseApplication.buildIntent(this.getIntent());
		forumid = i.getIntExtra("forumid", 0);
		title = i.getStringExtra("title");
		txtphonename.setText(title);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					//开始加载图片
					startLoadImgs();
					// Reaching the last item while idle requests the next page; once isover is
					// set, isreading stays true, so no more pages are requested.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						Log.v(HXY, "滚到了最底部,可以读取数据了");
						if(isreading == false){
							pageindex++;
							read();
						}
					}
					break;
				}

			}
		});

		ace_head_btn_filter_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FilterAct.class);
				// The filter screen gets the forum currently shown.
				intent.putExtra("forumid", forumid);
				startActivity(intent);
			}
		});

		phone_ace_layou_stwitch_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ChoosePhoneAct.class);
				startActivity(intent);
			}
		});

		phone_ace_layou_post_pr_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SendingActivity.class);
				startActivity(intent);
			}
		});

		ace_listview_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initListViewPage();
				read(false);
			}
		});

		// Retry after an error: read again when a forum is known, otherwise try to resolve one
		// first.
		this.setClickErrorLayoutListener(new ClickErrorLayout() {
			@Override
			public void onClick() {
				if(forumid>0){
					read();
				}
				else{
					getphoneAndRead();
				}
				
			}
		});
		
		findViewById(R.id.include_bottom_btn_release)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 首页的发帖功能
						LoginHelper login = new LoginHelper(context);
						// The editor opens only when LoginHelper reports a login; it posts to
						// BaseApplication.currentForumId, which read sets to the forum last
						// requested.
						if(login.isLogin(1)){
							Intent intent = new Intent(context, WriteTopicActivity.class);
							intent.putExtra("userid", UserBean.userid);
							intent.putExtra("forumid", BaseApplication.currentForumId);
							HomeAct.this.startActivity(intent);
						}
					}
				});
		
	}//end of event

	
	@Override
	protected void initData() {
		super.initData();
		this.setHeadtitle("手机报价");
		// A forum id of 0 or less means none is known yet, so one is resolved before reading.
		if(forumid<=0){
			getphoneAndRead();
		}
		else{
			read();
		}
		
		Log.v(HXY, "设备的宽度: " + BaseApplication.width
				+ " , 高度: " + BaseApplication.height);
		// The phone-name label's maximum width scales with screen width: 800 gives 520, 720 falls
		// in the over-600 band and gives 432, 540 gives 226 after truncating 226.8, and 480 gives
		// 216.
		int w = BaseApplication.width;
		int pw = 0;
		if(w>750){
			pw = (int)(w*0.65);	
		}
		else if(w>600)
		{
			pw = (int)(w*0.6);	
		}
		else if(w>=540)
		{
			pw = (int)(w*0.42);	
		}
		else{
			pw = (int)(w*0.45);	
		}
		
		txtphonename.setMaxWidth(pw);
	}

	private void showLoading() {
		Msg.showdialog(act, "正在加载中...");
	}

	private void hideLoading() {
		Msg.hideDialog();
	}
	
	//当读取数据完成时，设置的一个标识
	private boolean isover = false;
	/**
	 * Called when the last page has arrived; read then leaves isreading true so paging stops.
	 */
	private void loadOver(){
		isover = true;
	}

	/**
	 * Starts a fresh listing: raising readgen makes callbacks of requests already sent discard
	 * their results, clearing isreading allows a new read at once, and a null adapter makes the
	 * next result build a new adapter instead of appending.
	 */
	public void initListViewPage() {
		readgen++;
		isreading = false;
		isover = false;
		pageindex = 1;
		adapter = null;
	}
	
    //判断是否正在读取数据
	private boolean isreading = false;
	//列表重置次数，用于丢弃重置前发出的请求结果
	private int readgen = 0;
	/**
	 * A saved device forum with a real id is applied and read directly. Otherwise, with network,
	 * PhoneInfoTask looks up the forum by user id and user agent, saves it through SetUp and
	 * applies it, then reads. If the lookup returns nothing, forumid keeps its old value. Without
	 * network an error page with retry is shown.
	 */
	private void  getphoneAndRead(){
		foruminfo = SetUp.getUaForumid(context) ;
		if(foruminfo != null && foruminfo.forumid != DefaultForumId){
			//设置栏目，并加载数据
			setPhoneParams(foruminfo);
			read();
		}
		else{
			if(SystemUtil.isNetworkAvilable(context)){
				showLoading();
				PhoneInfoTask task = new PhoneInfoTask(act);
				task.setContext(context).setParams(UserBean.userid, SystemUtil.getUserAgent(context));
				task.setListener(new PhoneInfoTask.PhoneInfoListener(){
					@Override
					public void onOver(PhoneTypeByUaPageBean result) {
						if(result != null && result.phone != null){
							foruminfo = new UaForumInfo(result.phone);
							SetUp.setUaForumid(context, foruminfo);
							//设置栏目，并加载数据
							setPhoneParams(foruminfo);
						}
					 
						hideLoading();
						
						read();
					}
				}).exec();
			}
			else{
				showError("请检查网络状态！", true);
			}
		}
		
	}
	
	/**
	 * Stores the forum in fields, the title label and UPreference, so all three agree on the
	 * chosen forum.
	 */
	private void  setPhoneParams(UaForumInfo info){
		pid = info.pid;
		forumid = info.forumid;
		title = info.forumname;
		
		txtphonename.setText(title);
		
		UPreference.putInt(this, "forumid",forumid);
		UPreference.putString(this, "forumtitle", title);
		UPreference.putInt(this, "pid", pid);
	}
	
	public void read() {
		read(false);
	}

	/**
	 * Returns at once while a read is in flight. The dialog appears only for a first page that is
	 * not a pull refresh.
	 */
	public void read(final boolean ispullRefresh) {
		if(isreading){
			return;
		}
		
		//显示进度条
		if (pageindex == 1 && !ispullRefresh) {
			this.showLoading();
		}
		//设置正在读取数据的标识
		isreading = true;
		//隐藏错误信息
		hideError();
		// 保存当前访问的板块id
		BaseApplication.currentForumId = forumid;
		// Captures the reset count so the callback can tell whether initListViewPage ran after
		// this request was sent.
		final int gen = readgen;
		TopicTask task = new TopicTask(act);
		task.setPage(pageindex).setPid(pid).setForumid(forumid)
				.setContext(context).setPagesize(pagesize);
		task.setListener(new TopicTask.TopicLoadListener() {
			@Override
			public void onOver(TopicListPageBean result) {
				// Stale reply from before a reset: only close the dialog and footer; the list and
				// flags already belong to the newer read.
				if (gen != readgen) {
					if (!ispullRefresh) {
						hideLoading();
						SystemUtil.hideListViewBottom(listview , bottomview);
					}
					return;
				}
				try{
					// A server error on page 1 replaces the list with the error page; on later
					// pages it only shows a short message and keeps the rows already shown.
					if (result != null && result.errortype > 0) {
						if (pageindex == 1) {
							// 隐藏道列表
							listview.setVisibility(View.GONE);
							// 显示错误信息页并改变错误信息提示
							showError(result.msg, true);
						} else {
							Msg.show(context, result.msg);
						}
					}  
					else if (result != null) {
						List<TopicBean> list = result.topiclist;
						if(list != null){
							int size = list.size();
							TopicBean topicBean ;
							// Walks backwards so each removal cannot shift an index not yet
							// checked; topics with istop above 0 are dropped.
							for (int i = size-1; i >= 0; i--) {
								topicBean = list.get(i);
								if(topicBean.istop >0){
									list.remove(i);
								}
							}
						}
						// A null adapter means a reset or the first load, so a new adapter is set;
						// otherwise the page is appended to the existing one.
						if (adapter == null) {
							adapter = new TopicAdapter(HomeAct.this,
									listview,pool);
							adapter.setList(list);
							listview.setAdapter(adapter);
						} else {
							adapter.add(list);
							adapter.update();
						}
						
						//判断是否需要自动加载第一页的图片
						if(pageindex >= 2)
						{
							// Only page 1 loads its images automatically; later pages load theirs
							// through startLoadImgs when scrolling stops.
							adapter.setAutoLoadFirstPageImgs(false);
						}
						else
						{
							adapter.setAutoLoadFirstPageImgs(true);
						}
						
						//数据加载完毕,则修改标识
						if(pageindex >= Math.ceil((double)result.total / (double)result.pagesize)){
							loadOver();
						}

						listview.setVisibility(View.VISIBLE);
						//通知主界面显示消息提醒图标，显示消息数量
						DefaultAct.noticeMessage(result.msgcount);

						// The reload button appears once page 2 brings topics and is hidden again
						// when a fresh page 1 brings topics.
						if (pageindex == 2 && list != null && list.size() > 0) {
							ace_listview_refresh.setVisibility(View.VISIBLE);
						}
						if (pageindex == 1 && list != null && list.size() > 0) {
							ace_listview_refresh.setVisibility(View.GONE);
						}
					}
					// A failed later page lowers pageindex so the next scroll asks for the same
					// page again.
					if ((result == null || result.errortype > 0) && pageindex > 1)
						pageindex--;
				}catch(Exception e){
					e.printStackTrace();
				}
				
				//读取数据完毕，设置一个标识
				if(isover == false){
					isreading = false;
				}
				
				if (!ispullRefresh) {
					//隐藏进度条
					hideLoading();
				}
					if(!ispullRefresh)
					SystemUtil.hideListViewBottom(listview , bottomview);
			}
		});
		
		// The loading footer is shown only for non-pull reads, and the callback hides it in the
		// same cases.
		if(!ispullRefresh)
			SystemUtil.showListViewBottom(listview , bottomview);
		task.exec();
	}

	private void testPidForumid() {
		// Loads the forum from UserInfo into the fields and label, then reads it.
		pid = UserInfo.getPid();
		forumid = UserInfo.getForumid();
		title = UserInfo.getForumName();
		txtphonename.setText(title);
		read();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.startLoadImgs();

		if (updatesoft != null) {
			updatesoft.registBrocast();
		}

		// 判断是否是从板块选择页面回来
		if (BaseApplication.isChangeForum == true) {
			// Back from forum selection: apply and store the forum from the intent, reset paging
			// so the old list and in-flight replies are discarded, reload, then clear the flag so
			// later resumes keep the list.
			initIntentData();
			UPreference.putInt(this, "forumid", forumid);
			UPreference.putString(this, "forumtitle", title);
			SystemUtil.isNetworkAvilable(context);
			initListViewPage();
			initData();
			BaseApplication.isChangeForum = false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(sendSizeReciver != null){
			// Pairs with registerMyReceiver3 in onCreate.
			this.unregisterReceiver(sendSizeReciver);
		}
		try {
			if (updatesoft != null) {
				updatesoft.cancelBrocast();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void checkUpdate() {
		// updatesoft is only assigned here; onResume and onDestroy skip it while it is null.
		updatesoft = new UpdateSoftVersion(act, true);
		updatesoft.check();
	}

	private UpdateSoftVersion updatesoft;

	private void startLoadImgs() {
		// Errors while restoring or loading images are printed and ignored, so a scroll or resume
		// never stops on them.
		try {
			CIM.from(context).Restore();
			if(adapter != null){
				System.out.println("----------onscrool后-----------开始加载图片-----------------");
				adapter.startLoadLimitItems(listview);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
