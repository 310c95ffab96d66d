/*
 * Drains the static queue on one background thread. onStartCommand starts work() only when no
 * worker is running, and work() polls until the queue is empty, then clears running and calls
 * stopSelf, both under lock, so a start that arrives while the worker exits launches a new one.
 * Each article goes through send(): it is marked SENDING, its attachment is uploaded while the
 * worker blocks on a latch, then the topic is posted, and the article ends SENT or FAILED in
 * ArticleAdo with a broadcast at each step. stop() can be called from any thread to drop a queued
 * article or abort the current upload.
 */
package com.solrano.sendtopic.send;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.solrano.common.user.UserBean;
import com.solrano.sendtopic.bean.Article;
import com.solrano.sendtopic.bean.CFileM;
import com.solrano.sendtopic.db.ado.ArticleAdo;
import com.solrano.sendtopic.file.FileCategoryHelper;
import com.solrano.sendtopic.util.Util;
import com.solrano.sjgslib.data.TopicOperate;
import com.solrano.sjgslib.pagebean.BasePageBean;
import com.solrano.socketuploadfile.CSolranoUpLoad;
import com.solrano.socketuploadfile.UploadCallback;
import com.solrano.socketuploadfile.bean.UploadResult;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

/**
 * Sends the queued articles one by one on a worker thread: uploads the attachment first
 * (CSolranoUpLoad), then posts the topic (TopicOperate.WriteTopic; for an edited topic,
 * topicBean.id > 0, EditTopicContent), and marks it sent or failed in ArticleAdo. After each change
 * it broadcasts ACTION with EXTRA_SIZE (articles not sent yet), EXTRA_DONE (one was just sent),
 * EXTRA_ID (its localid) and EXTRA_PROGRESS.
 */
public class SendService extends Service {
	public static final String ACTION = "com.solrano.action.broad.sendsize.yy";
	public static final String EXTRA_SIZE = "size";
	public static final String EXTRA_DONE = "done";
	public static final String EXTRA_ID = "localid";
	public static final String EXTRA_PROGRESS = "progress";

	/** Articles waiting to be sent: offer one, then start this service. */
	public static final Queue<Article> queue = new ConcurrentLinkedQueue<Article>();

	/**
	 * Guards running and lastStartId together, so starting and exiting the worker cannot
	 * interleave.
	 */
	private static final Object lock = new Object();
	private static boolean running;
	/** The article being sent, and the callback of its upload (for stop). */
	private static volatile Article current;
	private static volatile UploadCallback currentCallback;
	/**
	 * stopSelf(int) stops the service only while this is still the newest start id.
	 */
	private int lastStartId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (lock) {
			lastStartId = startId;
			if (!running) {
				running = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						work();
					}
				}, "SendService").start();
			}
		}
		// The queue is a static in-memory field, so a restarted process would have nothing queued,
		// and unsent rows stay in ArticleAdo.
		return START_NOT_STICKY;
	}

	private void work() {
		while (true) {
			Article a;
			synchronized (lock) {
				a = queue.poll();
				if (a == null) {
					running = false;
					stopSelf(lastStartId);
					return;
				}
			}
			// Any exception from send marks the article failed so it is not left in SENDING, and
			// the finally clears current so stop() no longer targets it.
			try {
				send(a);
			} catch (Exception e) {
				e.printStackTrace();
				ArticleAdo.updateState(this, a, Article.STATE_FAILED, "发送失败");
				broadcast(a, false);
			} finally {
				current = null;
				currentCallback = null;
			}
		}
	}

	private void send(final Article a) {
		// Only queued articles are sent, and one that stop() has already failed, or one in any
		// other state, is skipped with no broadcast.
		if (a.state != Article.STATE_QUEUED) {
			return;
		}
		current = a;
		a.progress = 0;
		ArticleAdo.updateState(this, a, Article.STATE_SENDING, "");
		broadcast(a, false);

		CFileM file = a.adjunctList.isEmpty() ? null : a.adjunctList.get(0);
		// exrid > 0 means an earlier try already uploaded the file, so a resend reuses its server
		// id and paths.
		if (file != null && file.exrid <= 0) {
			String error = upload(a, file);
			if (error != null) {
				ArticleAdo.updateState(this, a, Article.STATE_FAILED, error);
				broadcast(a, false);
				return;
			}
		}
		a.progress = 100;
		// stop() may have failed the article while its upload ran, and in that case no post is
		// made.
		if (a.state != Article.STATE_SENDING) {
			return;
		}

		// Newlines are replaced by "///", so "a\nb" is sent as "a///b".
		String content = a.topicBean.content.replaceAll("\n", "///");
		// With no attachment, every file field goes out as an empty string and uploadtype as 0.
		String exid = "", prevpath = "", actpath = "", fileext = "", filesize = "", filetitle = "";
		int uploadtype = 0;
		if (file != null) {
			exid = file.exrid + "";
			prevpath = file.httpprevpath;
			actpath = file.httpactpath;
			fileext = Util.getFiletypeByUrl(file.filepathandName);
			filesize = file.size + "";
			filetitle = Util.getFileNameByHttpUrl(file.filepathandName);
			uploadtype = uploadType(file.filepathandName);
		}
		TopicOperate op = new TopicOperate(this);
		BasePageBean result;
		// A positive topic id edits an existing topic, and that call sends neither the title nor
		// the forum.
		if (a.topicBean.id > 0) {
			result = op.EditTopicContent(a.topicBean.id, content, exid, prevpath, actpath,
					fileext, filesize, filetitle, "");
		} else {
			result = op.WriteTopic(a.forumid, 0, uploadtype, 0, a.topicBean.title, content,
					exid, prevpath, actpath, fileext, filesize, filetitle, "");
		}
		// A null result or a positive errortype counts as failure, and the server's msg is used as
		// the reason when there is a result.
		if (result == null || result.errortype > 0) {
			ArticleAdo.updateState(this, a, Article.STATE_FAILED,
					result == null ? "发送失败" : result.msg);
			broadcast(a, false);
		} else {
			ArticleAdo.updateState(this, a, Article.STATE_SENT, "");
			broadcast(a, true);
		}
	}

	/** Uploads the file and waits; null when done, else the reason it failed. */
	private String upload(final Article a, final CFileM file) {
		File f = new File(file.filepathandName);
		if (!f.isFile()) {
			return "附件不存在";
		}
		// The upload reports through callbacks, and the latch holds this worker until a callback
		// reports a state other than uploading.
		final CountDownLatch latch = new CountDownLatch(1);
		// A one-element array lets the callback hand the final result back to this thread.
		final UploadResult[] end = new UploadResult[1];
		UploadCallback cb = new UploadCallback() {
			@Override
			public void callback(UploadResult r) {
				if (r.uploadstate == UploadResult.STATE_UPLOADING) {
					// Progress is scaled to 0-99: 512 of 2048 bytes gives 512*99/2048 = 24.75,
					// truncated to 24. A broadcast goes out only when the value changes.
					int p = r.filesize > 0 ? (int) (r.uploadsize * 99 / r.filesize) : 0;
					if (p != a.progress) {
						a.progress = p;
						broadcast(a, false);
					}
				} else {
					end[0] = r;
					latch.countDown();
				}
			}
		};
		// Published so that stop() can abort this upload.
		currentCallback = cb;
		CSolranoUpLoad.getInstance(this, cb, null).AddUploadFile(f,
				Util.getFileNameByHttpUrl(file.filepathandName), uploadType(file.filepathandName), UserBean.userid);
		try {
			latch.await();
		} catch (InterruptedException e) {
			return "发送失败";
		}
		UploadResult r = end[0];
		if (r.uploadstate != UploadResult.STATE_DONE) {
			return r.isok == 0 ? "已停止" : "附件上传失败：" + r.msg;
		}
		// The server id and paths are kept on the CFileM, and the next updateState saves them in
		// the adjunct JSON, so a retry skips the upload.
		file.exrid = r.exrid;
		file.httpactpath = r.actpath;
		file.httpprevpath = r.prevpath;
		return null;
	}

	/** 1 picture, 2 music, 3 video, 4 other file. */
	private static int uploadType(String path) {
		// Apk, Zip, Doc and Other all map to 4.
		switch (FileCategoryHelper.getCategoryFromPath(path)) {
		case Picture:
			return 1;
		case Music:
			return 2;
		case Video:
			return 3;
		default:
			return 4;
		}
	}

	private void broadcast(Article a, boolean done) {
		Intent i = new Intent(ACTION);
		// Restricts delivery to this app's own receivers.
		i.setPackage(getPackageName());
		// Counts the rows whose state is not SENT, so failed articles are included in the figure.
		i.putExtra(EXTRA_SIZE, ArticleAdo.isHaveSend(this));
		i.putExtra(EXTRA_DONE, done);
		i.putExtra(EXTRA_ID, a.localid);
		i.putExtra(EXTRA_PROGRESS, a.progress);
		sendBroadcast(i);
	}

	/**
	 * Stops an article: a queued one leaves the queue, one being uploaded has its upload stopped;
	 * either is then failed with "已停止" and can be resent.
	 */
	public static void stop(Context context, Article a) {
		queue.remove(a);
		// This is a reference comparison, so only the very object being sent has its upload
		// stopped.
		if (a == current) {
			UploadCallback cb = currentCallback;
			if (cb != null) {
				CSolranoUpLoad.getInstance(context, cb, null).stopUpLoad();
			}
		}
		// An article already sent or failed keeps its state.
		if (a.state == Article.STATE_QUEUED || a.state == Article.STATE_SENDING) {
			ArticleAdo.updateState(context, a, Article.STATE_FAILED, "已停止");
		}
		// No EXTRA_DONE is added, so receivers read done as false.
		Intent i = new Intent(ACTION);
		i.setPackage(context.getPackageName());
		i.putExtra(EXTRA_SIZE, ArticleAdo.isHaveSend(context));
		i.putExtra(EXTRA_ID, a.localid);
		context.sendBroadcast(i);
	}
}
