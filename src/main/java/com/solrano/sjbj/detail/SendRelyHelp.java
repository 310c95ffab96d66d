/*
 * Drives the reply box shared by DetailAct and ReplyActivity. It binds the input, attachment and
 * send views, enables the send button only while text is present, and posts replies. Without a
 * local attachment the text is handed to the host's BaseDetail or BaseReply. With one, the file is
 * uploaded first, with images over 200 KB recompressed, and the upload callback's results are
 * relayed through the handler, which updates progress and, on success, posts the reply with the
 * attachment through PostReplyTask. uploadFileBean and fileSize are the state shared by the send,
 * upload and cleanup paths, and hideClearUploadView resets both and stops the upload.
 */
package com.solrano.sjbj.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrano.common.user.UserBean;
import com.solrano.login.utils.LoginHelper;
import com.solrano.login.view.MyToast;
import com.solrano.sendtopic.SelResActivity;
import com.solrano.sendtopic.adapter.MusicAdpter;
import com.solrano.sendtopic.util.StringUtils;
import com.solrano.sendtopic.util.Util;
import com.solrano.sendtopic.util.pic.PictureUtil;
import com.solrano.sjbj.BaseActivity;
import com.solrano.sjbj.DetailAct;
import com.solrano.sjbj.R;
import com.solrano.sjbj.ReplyActivity;
import com.solrano.sjbj.task.PostReplyTask;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.bean.TopicAttachmentBean;
import com.solrano.sjgslib.pagebean.WriteRlyPageBean;
import com.solrano.socketuploadfile.CSolranoUpLoad;
import com.solrano.socketuploadfile.UploadCallback;
import com.solrano.socketuploadfile.bean.UploadResult;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SendRelyHelp {
	public BaseActivity act;
	final String TAG = "SendRelyHelp";

	EditText ace_endit_comment_content_id;
	LinearLayout ly_upload_res;
	ImageView upload_img_icon;
	ImageButton upload_img_delete_id;
	TextView upload_size;
	TextView upload_name;
	ProgressBar upload_progress_bar_id;
	/**
	 * Message codes the handler switches on; uCallback maps upload states onto them.
	 */
	public final static int MSG_UPLOAD_SUCCESS = 2;
	public final static int MSG_UPLOAD_FAIL = 3;
	public final static int MSG_UPLOAD_ING = 5;
	/**
	 * Request code sent with the resource picker launch so the host activity can match the result.
	 */
	public final static int UPLOAD_IMG = 1010;
	/**
	 * Attachment for the next reply; null or an empty localurl means a plain text reply.
	 * hideClearUploadView sets it back to null.
	 */
	public TopicAttachmentBean uploadFileBean = null;
	Button leuxn_btn_send_id;
	public ExecutorService pool;
	/**
	 * Byte length of the file actually being uploaded, after any compression. It is the
	 * denominator for progress percentages and is reset to 0 on clear.
	 */
	long fileSize = 0l;

	/**
	 * Views are looked up at once, so the activity's content view holding these ids must already
	 * be set before construction.
	 */
	public SendRelyHelp(BaseActivity act, ExecutorService pool) {
		this.act = act;
		this.pool = pool;
		initView();
	}

	public void initView() {
		ace_endit_comment_content_id = (EditText) act
				.findViewById(R.id.ace_endit_comment_content_id);
		ly_upload_res = (LinearLayout) act
				.findViewById(R.id.phone_ace_upload_res);
		upload_img_icon = (ImageView) act.findViewById(R.id.phone_ace_img_icon);
		upload_img_delete_id = (ImageButton) act
				.findViewById(R.id.phone_ace_att_img_delete_id);
		upload_size = (TextView) act.findViewById(R.id.phone_ace_upload_size);
		upload_name = (TextView) act.findViewById(R.id.phone_ace_upload_name);
		upload_progress_bar_id = (ProgressBar) act
				.findViewById(R.id.ace_outbox_send_progress_bar_id);
		// The attachment panel stays hidden until showUploadView shows it.
		ly_upload_res.setVisibility(View.GONE);
		leuxn_btn_send_id = (Button) act.findViewById(R.id.leuxn_btn_send_id);

		// 上传图片点击事件
		act.findViewById(R.id.ace_post_imgbt_akeyboard_id).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.v("msg", "上传图片.............");
						// Closes the soft keyboard before the picker opens.
						SystemUtil.hideInputMethod(act);
						Intent i = new Intent(act, SelResActivity.class);
						i.putExtra("id", 0);
						act.startActivityForResult(i, UPLOAD_IMG);
					}
				});
		// 删除附件点击事件
		upload_img_delete_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideClearUploadView();
			}
		});
		// 发送消息
		leuxn_btn_send_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sendMsg;
				try {
					sendMsg = ace_endit_comment_content_id.getText().toString();
					// Empty text blocks sending even when a file is attached.
					if (TextUtils.isEmpty(sendMsg)) {
						Msg.show(act, "请输入回复内容");
					} else {
						SystemUtil.hideInputMethod(act);
						// 收起表情
						if (act instanceof DetailAct) {
							BaseDetail detail = ((DetailAct) act).detail;
							if (detail.faceOrKeyboad == 2) {// 关闭表情
								detail.phone_ace_imgbt_face_id
										.setImageResource(R.drawable.click_ico_comment_face);
								detail.phone_ace_gv_endit_pic_id
										.setVisibility(View.GONE);
								detail.faceOrKeyboad = 1;
							}
						} else if (act instanceof ReplyActivity) {
							BaseReply detail = ((ReplyActivity) act).baseReply;
							if (detail.faceOrKeyboad == 2) {// 关闭表情
								detail.phone_ace_imgbt_face_id
										.setImageResource(R.drawable.click_ico_comment_face);
								detail.phone_ace_gv_endit_pic_id
										.setVisibility(View.GONE);
								detail.faceOrKeyboad = 1;
							}
						}

						sendReply();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The watcher has work only in afterTextChanged: any non-empty text makes the button
		// clickable (mode 2), and emptying the box greys it again (mode 1).
		ace_endit_comment_content_id.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ((s != null) && (!TextUtils.isEmpty(s.toString()))) {
					setSendBtnBgColor(2);
				} else {
					setSendBtnBgColor(1);
				}
			}
		});
		// Must run after setOnClickListener above, because attaching a click listener makes a view
		// clickable; this puts the button into its disabled state to start with.
		setSendBtnBgColor(1);

	}

	/**
	 * 发表回复
	 */
	public void sendReply(String msg, int refid, TopicAttachmentBean bean) {
		if (act == null) {
			return;
		}
		// Covers an empty message passed in from the upload path as well as from direct callers.
		if (TextUtils.isEmpty(msg)) {
			Msg.show(act, "请填写回复内容");
		} else {

			LoginHelper login = new LoginHelper(act);

			login.isLogin(1);
			// The progress dialog stays up until onOver calls Msg.hideDialog, which runs before
			// any result check, so it closes on failure as well.
			Msg.showdialog(act, "正在发表评论,请稍后...");
			PostReplyTask task = new PostReplyTask(act);
			task.setContext(act).setRefid(0).setMessage(msg).setRefid(refid)
					.setUplaodFile(bean);
			// The topic id comes from the hosting page; hosts other than these two leave it unset
			// on the task.
			if (act instanceof DetailAct) {
				task.setTopicid((((DetailAct) act).detail.topic.topicid));
			} else if (act instanceof ReplyActivity) {
				task.setTopicid((((ReplyActivity) act).baseReply.topic.topicid));
			}

			task.setListener(new PostReplyTask.PostReplyOver() {
				@Override
				public void onOver(WriteRlyPageBean result) {
					Msg.hideDialog();
					// Restores the label that was changed to "发送中" when an upload started.
					leuxn_btn_send_id.setText("发表");// 回复更改按钮文本
					if (result == null)
						return;
					// A positive rlyid means the reply was stored: the box and attachment are
					// cleared, the empty-list placeholder is hidden and the host refreshes.
					// errortype is checked separately, so its message shows whenever it is
					// positive.
					if (result.rlyid > 0) {
						try {
							ace_endit_comment_content_id.setText("");
							hideClearUploadView();// 隐藏附件
							if (act instanceof DetailAct) {
								BaseDetail detail = ((DetailAct) act).detail;
								detail.ace_post_comment_list_empty
										.setVisibility(View.GONE);
								detail.isreplyhidetopic = true;
								detail.contentBottom();
								((DetailAct) act).refeshClick();
							} else if (act instanceof ReplyActivity) {
								BaseReply detail = ((ReplyActivity) act).baseReply;
								detail.ace_post_comment_list_empty
										.setVisibility(View.GONE);
								detail.isreplyhidetopic = true;
								detail.contentBottom();
								((ReplyActivity) act).refeshClick();
							}
						} catch (Exception e) {
						}
						Msg.show(act, "回复成功");
					}

					if (result.errortype > 0) {
						Msg.show(act, result.msg);
					}
				}
			}).exec();
		}
	}

	/**
	 * Shows the attachment panel for a chosen file: the size is formatted from the byte count, the
	 * name is derived from the path, progress is reset to 0 of 100, and the icon is cleared before
	 * MusicAdpter.setIcon3 fills it. It does not set uploadFileBean.
	 */
	public void showUploadView(String filePath, long size) {
		ly_upload_res.setVisibility(View.VISIBLE);
		upload_img_delete_id.setVisibility(View.VISIBLE);

		upload_size.setText(SystemUtil.FormatFilesize(size));
		upload_name.setText(Util.getFileNameByHttpUrl(filePath));
		upload_progress_bar_id.setMax(100);
		upload_progress_bar_id.setProgress(0);

		upload_img_icon.setImageBitmap(null);
		MusicAdpter.setIcon3(act, null, null, upload_img_icon, null, filePath,
				"");
	}

	/**
	 * Called by the delete button and after a successful reply; it also stops any upload in
	 * progress.
	 */
	public void hideClearUploadView() {
		ly_upload_res.setVisibility(View.GONE);
		uploadFileBean = null;
		this.fileSize = 0L;
		stopUpload();
	}

	/**
	 * 发表回复
	 */
	public void sendReply() {
		Log.v(TAG, "  send  ");
		// No attachment, or one without a local path, takes the plain text path, and the return
		// below keeps the upload steps from running.
		if (uploadFileBean == null
				|| (uploadFileBean != null && TextUtils
						.isEmpty(uploadFileBean.localurl))) {

			String msg = ace_endit_comment_content_id.getText().toString();
			if (act instanceof DetailAct) {
				BaseDetail detail = ((DetailAct) act).detail;
				detail.sendReply(msg, 0);
			} else if (act instanceof ReplyActivity) {
				BaseReply detail = ((ReplyActivity) act).baseReply;
				detail.sendReply(msg, 0);
			}
			return;
		}

		// Reset to "发表" when the reply finishes or the upload fails.
		leuxn_btn_send_id.setText("发送中");

		File uploadFile = new File(uploadFileBean.localurl);

		// Image files above 200 * 1024 = 204800 bytes are recompressed into a random-named JPEG in
		// the temporary folder, with 200 and the screen width and height passed as arguments. A
		// 300 KB photo is recompressed; a 150 KB one, or any non-image, uploads as it is.
		if (StringUtils.isPicFile(uploadFileBean.localurl) && // 如果是图片，判断是否需要压缩
				uploadFile.length() > 200 * 1024) {
			WindowManager wm = (WindowManager) act
					.getSystemService(Context.WINDOW_SERVICE);

			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			// 指定压缩图保存的文件路径
			String newpath = com.solrano.sendtopic.util.SystemUtil
					.getTmpFilePath(act) + "/" + Util.getRandNumStr() + ".jpg";

			Log.v(TAG, "tmpFilePath:" + uploadFileBean.localurl + "    newpath:"
					+ newpath + "    --w:" + width + "  h:" + height);
			// 压缩
			PictureUtil.compressImageFromFile(uploadFileBean.localurl, newpath,
					200, width, height);
			// From here on the compressed copy is uploaded and its length replaces the bean's
			// filesize, while localurl still names the original file.
			uploadFile = new File(newpath);
			uploadFileBean.filesize = uploadFile.length();

		}

		// Recorded before the upload starts so that progress messages are measured against the
		// file actually sent.
		fileSize = uploadFile.length();
		if (uploadFile != null && uploadFile.exists()) {
			ExecutorService pool = Executors.newFixedThreadPool(1);
			CSolranoUpLoad cu = CSolranoUpLoad.getInstance(act, uCallback, pool);
			// Queued with the label "图片", type 106 and the current user id; progress and results
			// return through uCallback.
			cu.AddUploadFile(uploadFile, "图片", 106, UserBean.userid);
		}

	}

	/**
	 * 停止上传
	 */
	public void stopUpload() {
		// Any failure while stopping is logged rather than thrown, so clearing the attachment
		// always completes.
		try {
			CSolranoUpLoad cu = CSolranoUpLoad.getInstance(act, uCallback, pool);
			cu.stopUpLoad();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 消息发送 上传回调函数
	public UploadCallback uCallback = new UploadCallback() {
		@Override
		public void callback(UploadResult result) {
			Log.v("SendRelyHelp", "进UCallBack:State=" + result.uploadstate);
			// State 1 reports progress and state 2 completion; otherwise only isok == -1 counts as
			// a failure, and any other result is ignored. Each result is passed to the handler,
			// which touches the views.
			if (result.uploadstate == 1) {// 上传中
				Log.v("SendRelyHelp", "进UCallBack:State=uploadstate == UploadState.UPLOADING"
						+ result.uploadstate);
				handler.obtainMessage(MSG_UPLOAD_ING, result).sendToTarget();
			} else if (2 == result.uploadstate) {// 上传完成
				handler.obtainMessage(MSG_UPLOAD_SUCCESS, result)
						.sendToTarget();
			} else if (result.isok == -1) {
				handler.obtainMessage(MSG_UPLOAD_FAIL, result).sendToTarget();
			}
		}
	};

	// 图片上传处理
	public Handler handler = new Handler() {
		// Built with no Looper argument, so it runs on the thread that constructed this helper and
		// not on the upload thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("", "handler msg.what：" + msg.what);
			switch (msg.what) {

			case MSG_UPLOAD_SUCCESS:
				upload_progress_bar_id.setProgress(100);
				System.out.println("  MSG_UPLOAD_SUCCESS   ");
				UploadResult urResult = (UploadResult) msg.obj;
				String newavatarurl = urResult.actpath;// 上传后的附件地址
				// The server paths and exrid are stored in the attachment before posting, because
				// the same bean is handed to PostReplyTask.
				if (uploadFileBean != null) {
					uploadFileBean.httpprevurl = urResult.prevpath;
					uploadFileBean.httpurl = urResult.actpath;
					uploadFileBean.exrid = urResult.exrid;
				}
				Log.v(TAG, "urResult.actpath:" + urResult.actpath
						+ "  urResult.prevpath:" + urResult.prevpath);
				// An empty actpath is treated as a failure even though the upload reported
				// completion.
				if (TextUtils.isEmpty(newavatarurl)) {
					leuxn_btn_send_id.setText("发表");
					MyToast.showToast(act, "上传失败");
				} else {
					try {
						String sendMsg = ace_endit_comment_content_id.getText()
								.toString();
						SystemUtil.hideInputMethod(act);
						sendReply(sendMsg, 0, uploadFileBean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case MSG_UPLOAD_FAIL:
				System.out.println("  MSG_UPLOAD_FAIL   ");
				leuxn_btn_send_id.setText("发表");
				MyToast.showToast(act, "上传失败");
				break;

			case MSG_UPLOAD_ING:
				try {
					UploadResult result = (UploadResult) msg.obj;
					long uploadSize = result.uploadsize;
					Log.v(TAG, "uploadSize:" + uploadSize + "   filesize:"
							+ fileSize);
					// Progress is set only while the uploaded bytes are below the total, which
					// also avoids dividing by a zero fileSize. For example, 51200 of 204800 bytes
					// gives 25; the final 100 comes from the success message.
					if (fileSize > uploadSize) {
						int progress = (int) (uploadSize * 100.0 / fileSize);
						Log.v(TAG, "progress:" + progress + "     --uploadSize:"
								+ uploadSize + "   filesize:" + fileSize);
						upload_progress_bar_id.setProgress(progress);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 设置发送按钮背景和可点击属性 1灰色不可点击 2可点击
	 */
	private void setSendBtnBgColor(int mode) {
		try {
			// Mode 1 disables and greys the button with 10dp side padding, and mode 2 enables it
			// with the normal background; other values change nothing. Padding is set after the
			// background because a new background drawable can replace it.
			if (mode == 1) {
				leuxn_btn_send_id.setClickable(false);
				leuxn_btn_send_id
						.setBackgroundResource(R.drawable.community_send_msg_gray_btn_bg);
				int px = SystemUtil.dip2px(act, 10);
				leuxn_btn_send_id.setPadding(px, 0, px, 0);
			} else if (mode == 2) {
				leuxn_btn_send_id.setClickable(true);
				leuxn_btn_send_id
						.setBackgroundResource(R.drawable.chat_send_message_btn_nor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
