/*
 * Lets the user edit an existing topic's title and body. onCreate takes the topic id, list
 * position and current title from the launching intent, builds an Article, then loads the current
 * body in the background. Only after the body arrives is a CompositeFragment attached and bound to
 * that Article; until then the send button does nothing. The FragmentListiner callback doSend
 * checks lengths, then on a worker thread submits only the title or body that differs from the
 * values captured at load time. Results are toasted through MyHandler, and on success the new
 * title and pos go back to the caller with RESULT_OK.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.solrano.common.user.UserBean;
import com.solrano.sendtopic.SendingActivity;
import com.solrano.sendtopic.bean.Article;
import com.solrano.sendtopic.fragment.BaseFragment;
import com.solrano.sendtopic.fragment.CompositeFragment;
import com.solrano.sendtopic.listerner.FragmentListiner;
import com.solrano.sendtopic.send.SendService;
import com.solrano.sendtopic.util.SystemUtil;
import com.solrano.sendtopic.view.ToastUtil;
import com.solrano.sjgslib.data.TopicOperate;
import com.solrano.sjgslib.pagebean.BasePageBean;
import com.solrano.sjgslib.pagebean.TopicContentPageBean;

public class ModifyTopicActivity extends FragmentActivity implements
		View.OnClickListener, FragmentListiner {
	String TAG = "ModifyTopicActivity";
	ImageButton btn_back;// 返回
	ImageButton btn_send;// 发送
	/**
	 * Created during construction on the main thread, so messages posted from the worker threads
	 * in doSend are handled, and their toasts shown, on the UI thread.
	 */
	Handler handler = new MyHandler();
	BaseFragment baseFragment;
	/**
	 * Baseline title from the intent; doSend sends the title only when the edited one differs from
	 * it.
	 */
	String tmpTitle;
	/**
	 * Baseline body, set only when InitDataTask succeeds; doSend compares the edited body against
	 * it.
	 */
	String tmpContent;
	TopicOperate topicOperate = new TopicOperate(this);
	int topicid = 0;
	Article article;
	/**
	 * Row index in the caller's list, echoed back in the result intent so the caller knows which
	 * row to update.
	 */
	int pos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_ace_recommend_c5_3);
		initView();
		initData();
		initEvent();
	}

	public void initView() {
		btn_back = (ImageButton) findViewById(R.id.phone_act_head_imbtn_cancel_id);
		btn_back.setOnClickListener(this);
		btn_send = (ImageButton) findViewById(R.id.phone_act_head_imbtn_finish_id);
		btn_send.setOnClickListener(this);
	}

	public void initData() {
		Intent intent = getIntent();
		// A missing extra gives -1, and any id that is not positive closes the screen in the
		// branch below.
		topicid = intent.getIntExtra("topicid", -1);
		pos = intent.getIntExtra("pos", -1);
		String title = intent.getStringExtra("title");
		tmpTitle = title;
		Log.i(TAG, "title:--" + title + "-----" + topicid);
		if (topicid > 0) {
			new InitDataTask().execute();
		} else {
			ToastUtil.showToast(this, "帖子id错误");
			// finish() only schedules the close, so the Article below is still built in either
			// branch.
			finish();
		}
		// This Article is later handed to the fragment and, when it has attachments, put on the
		// SendService queue; its content is filled only in onPostExecute.
		article = new Article(UserBean.userid, 0, "", 555);
		article.topicBean.id = topicid;
		article.topicBean.cid = 555;
		article.topicBean.title = title;

	}

	public void initEvent() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_act_head_imbtn_cancel_id:// 返回
			System.out.println(TAG + "     back  ");
			finish();
			break;
		case R.id.phone_act_head_imbtn_finish_id:// 发送
			// baseFragment stays null until the body has loaded, so a tap before then, or after a
			// failed load, is ignored.
			if (baseFragment != null) {
				baseFragment.send();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rules are checked in order and only the first broken one is toasted: title 3 to 30
	 * characters, then content 9 to 4000, bounds inclusive. For example a 2-character title with
	 * an empty body reports only the title rule.
	 */
	public boolean validateLength(String title, String content) {
		boolean res = false;

		if (title.length() < 3) {
			ToastUtil.showToast(this, R.string.len_title_3);
		} else if (title.length() > 30) {
			ToastUtil.showToast(this, R.string.len_title_30);
		} else if (content.length() < 9) {
			ToastUtil.showToast(this, R.string.len_content_9);
		} else if (content.length() > 4000) {
			ToastUtil.showToast(this, R.string.len_content_4k);
		} else {
			res = true;
		}
		return res;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取帖子的内容
	 */
	private class InitDataTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Written on the background thread and read in onPostExecute; the String[] result is not
		 * used and is always null.
		 */
		String content = null;

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				TopicContentPageBean bean = topicOperate
						.GetTopicContent(topicid);
				if (bean != null) {
					content = bean.content;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Null or empty content counts as failure: no fragment is added, so sending stays
			// disabled.
			if (!TextUtils.isEmpty(content)) {
				tmpContent = content;
				CompositeFragment composite = new CompositeFragment();
				addFragment(composite);
				article.topicBean.content = content;
				baseFragment = composite;
				composite.article = article;
			} else {
				ToastUtil.showToast(ModifyTopicActivity.this, "获取帖子内容失败");
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Both codes toast msg.obj as a String; they differ only in the code, so senders must pass a
	 * String.
	 */
	public class MyHandler extends Handler {
		public static final int MSG_FAIL = 1;
		public static final int MSG_SUCCESS = 2;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_FAIL) {
				ToastUtil.showToast(ModifyTopicActivity.this, (String) msg.obj);
			} else if (msg.what == MSG_SUCCESS) {
				ToastUtil.showToast(ModifyTopicActivity.this, (String) msg.obj);
			}
		}
	}

	/**
	 * A null fragment is ignored, and any exception from the transaction is printed instead of
	 * rethrown.
	 */
	private void addFragment(Fragment fragment) {
		if (fragment == null) {
			return;
		}
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.id_containerBody, fragment);
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void done(Object obj) {

	}

	@Override
	public void doSave(Article obj) {

	}

	@Override
	public void doSend(Article obj) {
		final String title = obj.topicBean.title;
		final String content = obj.topicBean.content;
		if (validateLength(title, content)) {
			// With no attachments, both title and body are edited directly from this thread; with
			// attachments the else branch hands the article to SendService.
			if (obj.adjunctList.size() <= 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A title failure, errortype above 0, returns before the body is touched
						// and leaves the screen open.
						if (!tmpTitle.equals(title)) {
							BasePageBean result = topicOperate.EditTopicTitle(
									topicid, title);
							Log.v(TAG, "发title：" + topicid + "   "
									+ result.errortype + "--" + result.msg);
							if (result.errortype > 0) {// 发送失败
								Log.v(TAG, "发title失败：" + result.msg);
								handler.obtainMessage(MyHandler.MSG_FAIL,
										result.msg).sendToTarget();
								return;
							}
						}
						if (!tmpContent.equals(content)) {
							// Newlines are sent as "///", so "a\nb" goes out as "a///b".
							String sendContent = content.replaceAll("\n",
									"///");
							BasePageBean result2 = topicOperate
									.EditTopicContent(topicid, sendContent);
							Log.v(TAG, "发content：" + topicid + "   "
									+ result2.errortype + "--" + result2.msg);
							if (result2.errortype > 0) {// 发送失败
								Log.v(TAG, "发content失败：" + result2.msg);
								handler.obtainMessage(MyHandler.MSG_FAIL,
										result2.msg).sendToTarget();
								return;
							}
						}
						// Success is reported even if neither field changed and no request was
						// made.
						handler.obtainMessage(MyHandler.MSG_SUCCESS, "修改成功")
								.sendToTarget();
						// setResult and finish run on the UI thread; the title and pos extras let
						// the caller update its list row.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Intent intent = new Intent();
								intent.putExtra("title", title);
								intent.putExtra("pos", pos);
								intent.setClass(ModifyTopicActivity.this,
										MyselfAct.class);
								setResult(RESULT_OK, intent);
								finish();

							}
						});
					}
				}).start();
			} else {

				System.out.println(TAG + "start send......");
				// This queues the activity's own article field, the one given to the fragment, not
				// the obj parameter.
				SendingActivity.addArticle2List(article);// 把帖子加到list中
				article.setArticleState(1);
				SendService.queue.offer(article);
				Intent it = new Intent(this, SendService.class);
				startService(it);
				SystemUtil.hideInputMethod(this);
				// Only the title is edited here; the screen closes without waiting for SendService
				// to finish the queued article.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (!tmpTitle.equals(title)) {
							BasePageBean result = topicOperate.EditTopicTitle(
									topicid, title);
							Log.v(TAG, "发title：" + topicid + "   "
									+ result.errortype + "--" + result.msg);
							if (result.errortype > 0) {// 发送失败
								Log.v(TAG, "发title失败：" + result.msg);
								handler.obtainMessage(MyHandler.MSG_FAIL,
										result.msg).sendToTarget();
								return;
							}
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Intent intent = new Intent();
								intent.putExtra("title", title);
								intent.putExtra("pos", pos);
								intent.setClass(ModifyTopicActivity.this,
										MyselfAct.class);
								setResult(RESULT_OK, intent);
								finish();
							}
						});
					}
				}).start();
			}
		}
	}
}
