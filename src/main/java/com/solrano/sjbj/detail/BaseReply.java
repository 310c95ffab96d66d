/*
 * Drives the reply area of a topic detail screen inside the owning ReplyActivity. The caller fills
 * the public fields first, such as topic, rlyAdapter, canreply, the listeners and tk/tc. Then
 * run() binds the widgets, fills the emoji grid, wires the click handlers and pushes the topic
 * data into the adapter. Sending goes through PostReplyTask, and on success the new post is
 * inserted locally at the top instead of reloading. commentOnlyAuthor reloads page 1 through
 * TopicReplyTask and toggles the sort order. The faceOrKeyboad state (1 or 2) is shared by every
 * input handler and always changes together with the face icon and the grid visibility.
 */
package com.solrano.sjbj.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrano.common.user.UserBean;
import com.solrano.login.utils.LoginHelper;
import com.solrano.sjbj.R;
import com.solrano.sjbj.ReplyActivity;
import com.solrano.sjbj.adapter.ExpressionAdapter;
import com.solrano.sjbj.adapter.Reply2Adapter;
import com.solrano.sjbj.task.PostReplyTask;
import com.solrano.sjbj.task.TopicReplyTask;
import com.solrano.sjbj.util.Expressions;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjbj.view.MyEditText;
import com.solrano.sjgslib.bean.BestAnswerBean;
import com.solrano.sjgslib.bean.PartContentBean;
import com.solrano.sjgslib.bean.RlyBean;
import com.solrano.sjgslib.bean.RlyFloorBean;
import com.solrano.sjgslib.bean.TopicBean;
import com.solrano.sjgslib.bean.TopicExBean;
import com.solrano.sjgslib.pagebean.TopicRlyListPageBean;
import com.solrano.sjgslib.pagebean.WriteRlyPageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 基类(登录注释,回复等功能)
 */
public class BaseReply {
	protected String HXY = "HXY";
	protected EditText ace_endit_comment_content_id;// 发表评论内容
	protected View leuxn_btn_send_id,solrano_edit_comment_layout_id;	//发表按钮
	protected TextView ace_post_detail_comment_number_id;// 评论数
	protected View ace_post_detail_comment_number_line_id, ace_post_comment_list_empty;// 评论布局
	protected ImageButton phone_ace_imgbt_face_id;// 表情
	protected GridView phone_ace_gv_endit_pic_id;// 表情展示
	
	/**当前话题是否隐藏了内容*/
	public boolean isreplyhidetopic = false;
	
	/**当前话题是否可以回复*/
	public boolean canreply = true;
	
	/**被回复的提示信息*/
	public String replymsg = "";
	
	/**用户昵称监听*/
	public  Reply2Adapter.ReplyUserNick usernicklistener=null;
	
	
	/**是否登录*/
	public boolean islogin = false;
	
	public TopicBean topic;
	public List<PartContentBean> content;
	public BestAnswerBean bestanswer;//最佳答案
	public List<RlyFloorBean> rlylist;
	public List<TopicExBean> exlist;
	
	public ExecutorService pool;
	/*隐藏后回复*/
	public  int tk,tc;
	
	/**引用回复监听*/
	public Reply2Adapter.ReferenceReply refrlylistener=null;
	
	/**悬赏答题监听*/
	public Reply2Adapter.AnswerSetBestQues answerlistener=null;
	
	public ReplyActivity act;
	public boolean ismyself;
	
	/**
	 * Input panel state: 1 means the emoji grid is hidden and the face icon is shown; 2 means the
	 * grid is visible and the keyboard icon is shown.
	 */
	public int faceOrKeyboad = 1;
	
	/**
	 * Sentinel added as the last emoji grid item; item clicks compare against it to delete a
	 * character instead of inserting a face.
	 */
	private final String DELETE_BTN_TAG = "DELETE_BTN";
	
	// 更新评论
	public  Reply2Adapter rlyAdapter =null;
	/**当前评论是否在刷新*/
	public  boolean isRefreshingReply = false;
	/**是否已投票*/
	public  boolean isVoted = false;
	/**读取回复列表排序*/
	public  int commentOrderBy = 1;
	
	private Resources res;
	private boolean replyFlag = false;
	private boolean contentBottomflag = false;
	
	/**
	 * defShowRlys and defPageSize both start at 20, because defPageSize is initialized from
	 * defShowRlys in declaration order. pageindex starts at 2, and commentOnlyAuthor resets it to
	 * 1 before loading.
	 */
	int rlyCount = 0,//回复数量
		defShowRlys = 20,// 多少页开始,显示更多
		defPageSize = defShowRlys,// 回复列表一页的数量
		pageindex = 2;//回复列表当前页的页坐标
	private RefreshReplyFinisheListener refreshReplyFinisheListener;
	
	private String _classname ;
	
	/**
	 * Keeps the activity for view lookups and task contexts, and records the runtime subclass's
	 * simple name so run() logs which subclass is starting.
	 */
	public BaseReply(ReplyActivity _context) {
		res = _context.getResources();
		act = _context;
		_classname = this.getClass().getSimpleName();
		isVoted = false;
	}
	
	/**
	 * 是否登录
	 * @param _islogin
	 */
	public void setIsLogin(boolean _islogin){
		islogin = _islogin;
	}
	
	public void setIsVoted(boolean isvote){
		isVoted = isvote;
	}
	
	public void setPool(ExecutorService _pool){
		pool = _pool;
	}
	
	
	/**
	 * Builds one entry per expression asset image in order, then the delete sentinel, so N faces
	 * give N+1 cells with delete at position N. The transparent selector suppresses the default
	 * pressed highlight. The grid must already be bound by initView.
	 */
	public void initFaces() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < Expressions.expressionAssetsImgs.length; i++) {
			list.add(Expressions.expressionAssetsImgs[i]);
		}
		list.add(DELETE_BTN_TAG);
		
		final ExpressionAdapter adp = new ExpressionAdapter(act, list);
		phone_ace_gv_endit_pic_id.setAdapter(adp);
		phone_ace_gv_endit_pic_id.setSelector(new ColorDrawable(0));
	}
	
	
	/**
	 * Inflates the layout without a parent and appends it to the activity's ace_post_main
	 * LinearLayout at MATCH_PARENT width (-1) and WRAP_CONTENT height (-2).
	 */
	public void setView(int layoutresid){
		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view = inflater.inflate(layoutresid,null);
	    
	    LinearLayout ly = (LinearLayout) findViewById(R.id.ace_post_main);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
	    ly.addView(view, params);
	}
	
	protected View findViewById(int resid){
		return act.findViewById(resid);
	}
	

	/**
	 * Order matters: initView must bind the widgets before initFaces and initEvent use them, and
	 * initReplyData dereferences topic and rlyAdapter, so both must be set before this is called.
	 */
	public void run() {
		Log.v(HXY, _classname+" --- ");
		initView();
		initFaces();
		initEvent();
		initReplyData();
		stateBottom();
	}
	
	
	/**
	 * 初始化 回复数据
	 */
	protected void initReplyData(){
		//可否回复
		if(!canreply){
			// When replies are not allowed the whole input row is hidden; the same canreply flag
			// is also handed to the adapter below.
			solrano_edit_comment_layout_id.setVisibility(View.GONE);
		}else{
			solrano_edit_comment_layout_id.setVisibility(View.VISIBLE);
		}
		rlyCount = topic.rlycount;
		rlyAdapter.setRefReplyListener(refrlylistener);
		// 设置悬赏类回答
		if (ismyself) {
			// The best-answer listener is only set here when the viewer owns the topic (ismyself).
			rlyAdapter.setAnswerSetBestQues(answerlistener);
		}
		rlyAdapter.setUserNickListener(usernicklistener);
		if(rlylist==null)
			rlylist = new ArrayList<RlyFloorBean>();
		rlyAdapter.setCanReply(canreply);
		// A missing best answer is passed to the adapter as rlyid 0.
		rlyAdapter.setBestRlyid(bestanswer==null?0:bestanswer.rlyid);
		rlyAdapter.setIsMyself(ismyself);
		rlyAdapter.setRlyCount(rlyCount);
		rlyAdapter.setTopic(topic);
		rlyAdapter.setTK_TC(tk, tc);
		// For a topic with rlycount 5 the header reads 全部评论(5).
		ace_post_detail_comment_number_id.setText("全部评论("+ topic.rlycount + ")");
		
		if (rlyCount > 0) {
			ace_post_detail_comment_number_id.setVisibility(View.VISIBLE);
			ace_post_detail_comment_number_line_id.setVisibility(View.VISIBLE);
		}
		
		// With no replies, the empty-state view is shown with its image hidden and a no-comments
		// text, and the header stays visible reading 全部评论(0).
		if (rlyCount <= 0) {
			ace_post_comment_list_empty.setVisibility(View.VISIBLE);
			ace_post_comment_list_empty.findViewById(R.id.show_error_status_image).setVisibility(View.GONE);
			TextView noReplyTip = (TextView) ace_post_comment_list_empty.findViewById(R.id.show_error_status_text);
			noReplyTip.setText("暂时没有评论");
			ace_post_detail_comment_number_id.setVisibility(View.VISIBLE);
			ace_post_detail_comment_number_line_id.setVisibility(View.VISIBLE);
		}else if(rlyCount>defShowRlys){
		}
	}

	/**
	 * 初始化界面中的元素
	 */
	protected void initView() {
		ace_post_detail_comment_number_id = (TextView) findViewById(R.id.ace_post_detail_comment_number_id);
		solrano_edit_comment_layout_id = findViewById(R.id.solrano_edit_comment_layout_id);
		leuxn_btn_send_id = findViewById(R.id.leuxn_btn_send_id);
		ace_post_detail_comment_number_line_id = findViewById(R.id.ace_post_detail_comment_number_line_id);
		ace_post_comment_list_empty = findViewById(R.id.ace_post_comment_list_empty);
		ace_endit_comment_content_id = (MyEditText) findViewById(R.id.ace_endit_comment_content_id);
		phone_ace_imgbt_face_id = (ImageButton) findViewById(R.id.phone_ace_imgbt_face_id);
		phone_ace_gv_endit_pic_id = (GridView) findViewById(R.id.phone_ace_gv_endit_pic_id);
	}
	
	/**
	 * 初始化界面的事件
	 */
	protected void initEvent() {
		//发评论
		leuxn_btn_send_id.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The send click requires non-empty text. It hides the keyboard and collapses
					// an open emoji grid before posting with refid 0.
					String sendMsg = ace_endit_comment_content_id.getText().toString();
					if (TextUtils.isEmpty(sendMsg)) {
						Msg.show(act, "请输入回复内容");
						return;
					}
					SystemUtil.hideInputMethod(act);
					if (faceOrKeyboad == 2) {
						// 关闭表情
						phone_ace_imgbt_face_id.setImageResource(R.drawable.click_ico_comment_face);
						phone_ace_gv_endit_pic_id.setVisibility(View.GONE);
						faceOrKeyboad = 1;
					}
					sendReply(sendMsg,0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		//编辑框
		ace_endit_comment_content_id.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the text box while the grid is open returns the state to 1 and hides the
				// grid.
				if (faceOrKeyboad == 2) {
					// 关闭表情
					faceOrKeyboad = 1;
					phone_ace_imgbt_face_id.setImageResource(R.drawable.click_ico_comment_face);
					phone_ace_gv_endit_pic_id.setVisibility(View.GONE);
				}
			}
		});
		
		//表情按钮
		phone_ace_imgbt_face_id.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// From state 1 the grid is shown and the keyboard hidden; from state 2 the
					// grid is hidden and the keyboard is shown for the edit box.
					if (faceOrKeyboad == 1) {
						//键盘
						phone_ace_imgbt_face_id.setImageResource(R.drawable.click_ico_comment_keyboard);
						phone_ace_gv_endit_pic_id.setVisibility(View.VISIBLE);
						SystemUtil.hideInputMethod(act);
						faceOrKeyboad = 2;
					} else {
						//表情
						phone_ace_imgbt_face_id.setImageResource(R.drawable.click_ico_comment_face);
						phone_ace_gv_endit_pic_id.setVisibility(View.GONE);
						SystemUtil.showInputMethod(act, ace_endit_comment_content_id);
						faceOrKeyboad = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
			
		// 表情
		phone_ace_gv_endit_pic_id
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							// The clicked item is either a face asset name or the delete sentinel.
							// Delete forwards a DEL key press and returns before the insertion
							// block.
							if(arg0 != null && arg0.getAdapter() != null){
								String key = ((ExpressionAdapter)arg0.getAdapter()).getItem(arg2);
								if (DELETE_BTN_TAG.equals(key)) {
									keyPressed(KeyEvent.KEYCODE_DEL);
									return;
								} else {
									if (ace_endit_comment_content_id != null) {
										String text = ace_endit_comment_content_id.getText().toString();
										// Refuses a face that could push the text past 256
										// characters. For a 6-character key the threshold becomes
										// 250, so text already 250 or longer is rejected.
										int length = 256 - key.length();// 该次操作之前的文字长度
										if (text != null && text.length() >= length) {
											Msg.show(act, "很抱歉，您的输入超过了最大字数256");
											return;
										}
									}
								}
							  }
							} catch (Exception e) {
								e.printStackTrace();
							}
						try {
							// This runs in a separate try, so it is reached whenever the checks
							// above did not return, including after they threw. The face is looked
							// up by grid position arg2, not by key.
							SpannableString spannableString = Expressions.replaceFaceImg(
									act, arg2);
							if (ace_endit_comment_content_id != null&& spannableString != null) {
								Expressions.insertFaceToEditText(
										ace_endit_comment_content_id,
										spannableString);
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 读取该帖子的评论
	 * @param isrefresh  是否重新读取的标志
	 */
	public void commentOnlyAuthor(boolean isrefresh) {
		// 读取第一页
		pageindex = 1;
		// 读取回复第一页
		defShowRlys = defPageSize;
		// 切换评论排序:
		if(isrefresh){
			// A refresh forces order 1. Otherwise the order flips, so two calls without refresh go
			// 1→2→1.
			commentOrderBy = 1;
		}else{
			commentOrderBy = commentOrderBy == 1 ? 2 : 1;
		}
		
		Msg.showdialog(act, "正在读取...");
		TopicReplyTask task = new TopicReplyTask(act);
		// Always requests page 1 of the current topic, with defPageSize (20) items, in the chosen
		// order.
		task.setContext(act).setPage(pageindex).setTopicid(topic.topicid).setPagesize(defPageSize).setOrders(commentOrderBy);
		task.setListener(new TopicReplyTask.TopicReplyLoadOver() {
					@Override
					public void onOver(TopicRlyListPageBean result) {				
						// The dialog, the refreshing flag and the finish listener are reset
						// whatever the result, including null.
						Msg.hideDialog();
						isRefreshingReply = false;
						if(refreshReplyFinisheListener!=null){
							refreshReplyFinisheListener.refreshFinishe();
						}
						// On success the shared rlylist is cleared and refilled in place rather
						// than replaced. The adapter gets the new order and is redrawn, the view
						// scrolls to the comment top, and act.page is set to 2.
						if (result != null && result.rlylist != null) {
							if(rlylist==null)
								rlylist = new ArrayList<RlyFloorBean>();
							rlylist.clear();
							rlylist.addAll(result.rlylist);
							
							rlyAdapter.setOrders(commentOrderBy);		
							rlyAdapter.notifyDataSetChanged();
							act.scrollToCommentTop();
							//设置当前评论列表的翻页
							act.page = 2;
						}
						// pageindex advances even when the result is null, so after one call it
						// reads 2.
						pageindex++;						
					}
				}).exec();
	}
	
	
	private void loadMoreReply(){
		 
		if(rlyCount<=defShowRlys)
			return;
	}
	
	
	/**
	 * Rechecks for empty text because this public method can be called directly with a refid.
	 */
	public void sendReply(String msg,int refid){
		if (TextUtils.isEmpty(msg)) {
			Msg.show(act, "请填写回复内容");
			return;
		}
		//需要判断登录
		LoginHelper lo = new LoginHelper(act);
		lo.isLogin(1);
		Msg.showdialog(act, "正在发表评论,请稍后...");
		PostReplyTask task = new PostReplyTask(act);
		/**
		 * setRefid:表示该回复不是引用:
		 * Reply2Adapter.OnReferenceReply() 是间接引用:
		 */
		task.setContext(act).setRefid(0)
				.setTopicid(topic.topicid).setMessage(msg).setRefid(refid);
		task.setListener(new PostReplyTask.PostReplyOver() {
			@Override
			public void onOver(WriteRlyPageBean result) {
				
				Msg.hideDialog();
				// A positive rlyid means the post was accepted. The box is cleared, the
				// empty-state view hidden, and a one-post floor is built from the static UserBean
				// fields and the current time.
				if (result != null && result.rlyid > 0) {
					ace_endit_comment_content_id.setText("");
					// 清除ListView前面的显示layout
					ace_post_comment_list_empty.setVisibility(View.GONE);

					Msg.show(act, "回复成功");

					RlyBean rlybean = new RlyBean();
					rlybean.rlydate = System.currentTimeMillis();
					rlybean.nick = UserBean.nick;
					rlybean.headimg = UserBean.userface;
					rlybean.topicid = topic.topicid;
					rlybean.rid = result.rlyid;
					rlybean.userid = UserBean.userid;
					rlybean.ip="203.0.113.7";
					
					/*表情转换*/
					PartContentBean  contentbean = new PartContentBean();
					contentbean.parttype = 1;
					contentbean.msg = msg;
					contentbean.height = 0;
					contentbean.width = 0;
					contentbean.size = 0;
					contentbean.img = "";
					// The posted text is split by Expressions.getBqTextList into the part list the
					// adapter renders.
					List<PartContentBean> contentlist = Expressions.getBqTextList(msg);
					rlybean.contentlist = contentlist;
					
					List<RlyBean> floor = new ArrayList<RlyBean>();
					/**回复标记*/
					replyFlag = true;
					floor.add(rlybean);
					RlyFloorBean floorbean = new RlyFloorBean();
					floorbean.floor = floor;
					// The new floor goes to position 0, so the user's reply appears at the top of
					// the list.
					rlyAdapter.add(floorbean, 0);
					// Once defShowRlys reaches twice the page size, pageindex grows by
					// defShowRlys/(2*defPageSize). With size 20, the 20th local reply raises it
					// 39→40 and adds 40/40 = 1, and each later reply adds 1 again until 80 adds 2.
					defShowRlys++;
					if (defShowRlys >= defPageSize * 2) {
						pageindex += defShowRlys / (defPageSize * 2);
					}
					// The local counter and topic.rlycount are both incremented so the header and
					// a later initReplyData agree.
					rlyCount++;
					topic.rlycount++;

					ace_post_detail_comment_number_id.setVisibility(View.VISIBLE);
					ace_post_detail_comment_number_line_id.setVisibility(View.VISIBLE);
					ace_post_detail_comment_number_id.setText("全部评论("+ rlyCount + ")");
					rlyAdapter.setRlyCount(rlyCount);
					rlyAdapter.notifyDataSetChanged();
					isreplyhidetopic = true;
					contentBottom();
				}
				// A result with errortype above 0 shows its server message; a null result only
				// closes the dialog.
				if(result!= null && result.errortype >0){
					Msg.show(act, result.msg);
				}
			}
		}).exec();	
	}

	protected void contentBottom() {
		// contentBottomflag makes this body run at most once per instance.
		if (!(contentBottomflag)) {
			findViewById(R.id.acr_post_deatil_text_tip_id);
			LinearLayout layout = (LinearLayout) findViewById(R.id.ace_post_hide_main);
			contentBottomflag = true;
		}
	}

	protected void stateBottom() {
		if (topic.tstate == 2 || topic.tstate == 3) {
		} else if(topic.isFoot == 0){
		}
	}

	/**
	 * 刷新回复的时候,回调
	 * @param _listener
	 */
	public void setRefreshReplyFinisheListener(RefreshReplyFinisheListener _listener) {
		refreshReplyFinisheListener = _listener;
	}
	
	/**
	 * 按下按键事件
	 * @param keyCode
	 */
	private void keyPressed(int keyCode) {
    	// Sends an ACTION_DOWN event straight to the edit box's onKeyDown; with KEYCODE_DEL this
    	// removes the character before the cursor as backspace would.
    	try {
    		if (ace_endit_comment_content_id != null) {
    			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        		ace_endit_comment_content_id.onKeyDown(keyCode, event);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * 刷新
	 */
	public interface RefreshReplyFinisheListener{
		public void refreshFinishe();
	}
}
