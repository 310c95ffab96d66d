package com.solrano.socketuploadfile;

import android.content.Context;

import com.google.gson.Gson;
import com.solrano.common.net.http.HttpUtil;
import com.solrano.common.user.UserBean;
import com.solrano.common.utils.StreamUtil;
import com.solrano.socketuploadfile.bean.UploadResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads attachment files to the upload server, one job per file on the given pool. The file's
 * bytes are the body of a POST to {@link #UPLOAD_URL} (name, title, type and user in the query);
 * the server answers {errortype, msg, exrid, actpath, prevpath}. Progress and the end are told to
 * the callback given to the getInstance call that started the job.
 */
public class CSolranoUpLoad {
	public static final String UPLOAD_URL = "http://upload.forum.example/upload/upfile.aspx";
	private static final int BUFFER = 8 * 1024;

	private static CSolranoUpLoad instance;
	private UploadCallback callback;
	private ExecutorService pool;
	private final List<Job> jobs = new ArrayList<Job>();

	private CSolranoUpLoad() {
	}

	/**
	 * The one uploader. The callback and pool given here are used by the following AddUploadFile and
	 * stopUpLoad calls; a null pool keeps the previous one.
	 */
	public static synchronized CSolranoUpLoad getInstance(Context context,
			UploadCallback callback, ExecutorService pool) {
		if (instance == null) {
			instance = new CSolranoUpLoad();
		}
		instance.callback = callback;
		if (pool != null) {
			instance.pool = pool;
		}
		return instance;
	}

	/**
	 * Queues one file. type is the upload category (106: a picture in a reply).
	 */
	public void AddUploadFile(File file, String title, int type, int userid) {
		Job job = new Job(file, title, type, userid, callback);
		synchronized (jobs) {
			jobs.add(job);
		}
		if (pool == null || pool.isShutdown()) {
			pool = Executors.newFixedThreadPool(1);
		}
		pool.execute(job);
	}

	/** Stops the jobs started with the current callback; each ends with state 3, isok 0. */
	public void stopUpLoad() {
		synchronized (jobs) {
			for (Job job : jobs) {
				if (job.callback == callback) {
					job.stop();
				}
			}
		}
	}

	/** The server's answer. */
	private static class Reply {
		int errortype;
		String msg;
		int exrid;
		String actpath;
		String prevpath;
	}

	private class Job implements Runnable {
		final File file;
		final String title;
		final int type;
		final int userid;
		final UploadCallback callback;
		volatile boolean stopped;
		volatile HttpURLConnection conn;

		Job(File file, String title, int type, int userid, UploadCallback callback) {
			this.file = file;
			this.title = title;
			this.type = type;
			this.userid = userid;
			this.callback = callback;
		}

		void stop() {
			stopped = true;
			HttpURLConnection c = conn;
			if (c != null) {
				c.disconnect();
			}
		}

		@Override
		public void run() {
			UploadResult result = new UploadResult();
			result.filepath = file.getAbsolutePath();
			result.filesize = file.length();
			try {
				upload(result);
			} catch (Exception e) {
				e.printStackTrace();
				result.uploadstate = UploadResult.STATE_END;
				result.isok = stopped ? 0 : -1;
				result.msg = stopped ? "已停止" : "上传失败";
			} finally {
				synchronized (jobs) {
					jobs.remove(this);
				}
				HttpURLConnection c = conn;
				conn = null;
				if (c != null) {
					c.disconnect();
				}
			}
			tell(result);
		}

		private void upload(UploadResult result) throws Exception {
			if (!file.exists() || file.length() <= 0) {
				result.uploadstate = UploadResult.STATE_END;
				result.isok = -1;
				result.msg = "文件不存在";
				return;
			}
			String url = HttpUtil.toServer(UPLOAD_URL) + "?filename="
					+ HttpUtil.UrlEncode(file.getName()) + "&title="
					+ HttpUtil.UrlEncode(title) + "&type=" + type + "&userid="
					+ userid + "&filesize=" + file.length() + "&lxt="
					+ HttpUtil.UrlEncode(UserBean.lxt);
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			conn = c;
			if (stopped) {
				throw new java.io.IOException("stopped");
			}
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/octet-stream");
			c.setFixedLengthStreamingMode((int) file.length());
			OutputStream out = c.getOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				byte[] b = new byte[BUFFER];
				long sent = 0;
				for (int n; (n = in.read(b)) > 0;) {
					if (stopped) {
						throw new java.io.IOException("stopped");
					}
					out.write(b, 0, n);
					sent += n;
					UploadResult p = new UploadResult();
					p.uploadstate = UploadResult.STATE_UPLOADING;
					p.uploadsize = sent;
					p.filesize = result.filesize;
					p.filepath = result.filepath;
					tell(p);
				}
				out.flush();
			} finally {
				in.close();
				out.close();
			}
			int code = c.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new java.io.IOException("http " + code);
			}
			Reply reply = new Gson().fromJson(
					StreamUtil.getStreamString(c.getInputStream()), Reply.class);
			c.disconnect();
			result.uploadsize = result.filesize;
			if (reply == null || reply.errortype > 0 || reply.actpath == null
					|| reply.actpath.length() == 0) {
				result.uploadstate = UploadResult.STATE_END;
				result.isok = -1;
				result.msg = reply != null && reply.msg != null ? reply.msg : "上传失败";
				return;
			}
			result.uploadstate = UploadResult.STATE_DONE;
			result.isok = 1;
			result.exrid = reply.exrid;
			result.actpath = reply.actpath;
			result.prevpath = reply.prevpath == null ? "" : reply.prevpath;
			result.msg = reply.msg == null ? "" : reply.msg;
		}

		private void tell(UploadResult r) {
			if (callback != null) {
				callback.callback(r);
			}
		}
	}
}
