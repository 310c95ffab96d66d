/*
 * Sets up and drives a download manager whose state is held in static fields. initDownLoad loads
 * the in-progress and finished lists from the database, installs a thread pool in DownConfig, and
 * builds the two list adapters over those lists and that pool. addTask and CreateNewDownLoad then
 * start or restart downloads, each first asking the database whether the URL is already finished.
 * addTask calls into DownConfig.dloadingadapter, which only initDownLoad creates. If that has not
 * run, the failure is caught and addTask returns false.
 */
package com.solrano.lexundownmanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.solrano.lexundownmanager.adapter.dloadedAdapter;
import com.solrano.lexundownmanager.adapter.dloadingAdapter;
import com.solrano.lexundownmanager.bean.CDFile;
import com.solrano.lexundownmanager.db.CDManager;
import com.solrano.lexundownmanager.utils.DownConfig;
import com.solrano.lexundownmanager.utils.Msg;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CDownload {
	/**
	 * 下载路经
	 */
	public static String SavePath = "";
	/**
	 * Written only by isHaveNetwork, so both flags stay false until it is first called.
	 */
	public static boolean isWifi = false;
	public static boolean haveNet = false;

	public static void initDownLoad(Application app, ExecutorService _pool,
			String _SavePath) {
		// 获取下载列表
		try {
			// The lists must be loaded before initDownLoadAdapter runs, because the adapters are
			// built around DownConfig.listDownloading and listDownloaded.
			getDownLoadList(app);
			// 初始化线程池
			DownConfig.pool = _pool;
			if (DownConfig.pool == null) {
				// Three core and three maximum threads over an unbounded queue, so extra downloads
				// wait in the queue instead of adding threads.
				DownConfig.pool = new ThreadPoolExecutor(3, 3, 0,
						TimeUnit.MILLISECONDS, new LinkedBlockingQueue(),
						new ThreadPoolExecutor.DiscardOldestPolicy());
			}

			// 初始化下载的适配器
			initDownLoadAdapter(app);
		} catch (Exception ex) {
			// Any failure here, such as a database error, is only printed, and the adapters may
			// then be left unset.
			ex.printStackTrace();
		}
	}

	/**
	 * 暂停所有下载
	 */
	public static void stopAllDownload() {
		if (DownConfig.dloadingadapter != null) {
			if (DownConfig.dloadingadapter.list != null) {
				for (CDFile cdfile : DownConfig.dloadingadapter.list) {
					// Only entries with state 1 that also have a thread are asked to stop, and
					// every other entry is left as it is.
					if (cdfile != null && cdfile.thread != null
							&& cdfile.state == 1) {
						Log.v("HXY", "暂停下载,下载地址是:" + cdfile.fileUrl);
						cdfile.thread.stopdownload();
					}
				}
			}
		}
	}

	public static boolean addTask(final Application app, final Context context,
			final String fileurl) {
		return addTask(app, context, fileurl, false);
	}

	/**
	 * 
	 * @param app
	 * @param context
	 * @param fileurl
	 * @param forceFlag
	 *            是否强制下载，确定要重新下载的请传递true
	 */
	public static boolean addTask(final Application app, final Context context,
			final String fileurl, boolean forceFlag) {
		try {
			CDManager dbManager = new CDManager();

			boolean flag = false;
			// True when the database has no finished record for this URL.
			boolean issucess = !dbManager.isExistsDownloaded(app, fileurl);
			if (issucess) {
				flag = true;
				DownConfig.dloadingadapter.StartNewDownLoad(fileurl);
			} else {
				// An already finished URL is restarted only when forceFlag is true. Otherwise flag
				// stays false and the confirmation dialog below is shown.
				if (issucess == false && forceFlag == true) {
					flag = true;
					DownConfig.dloadingadapter.reDownLoadFile(fileurl);
				}
			}

			if (flag) {
				Msg.show(context, context
						.getString(R.string.download_addtask_success));
			} else {
				// The dialog needs an Activity, so context is cast to one here.
				final DialogBox dialog = new DialogBox((Activity) context,
						context.getString(R.string.download_down_again));
				dialog.setListener(new DialogBox.OnDialogBoxButtonClick() {

					@Override
					public void onOk() {
						// Confirming repeats the call with forceFlag true, which takes the
						// reDownLoadFile branch.
						CDownload.addTask(app, context, fileurl, true);
						dialog.dialogMiss();

					}

					@Override
					public void onCancel() {
						dialog.dialogMiss();

					}
				});
			}
			// While the dialog is showing this is still false. A later confirmation runs a
			// separate addTask call.
			return flag;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public interface AddDownloadListener {
		public void onAdd(boolean isadd);
	}

	/**
	 * 初始化下载list的适配器和数据
	 * 
	 * @param app
	 */
	private static void initDownLoadAdapter(Application app) {
		// Both adapters are handed the same pool, so finished and running tasks share its threads.
		DownConfig.dloadedadapter = new dloadedAdapter(app,
				DownConfig.listDownloaded, DownConfig.pool);
		DownConfig.dloadingadapter = new dloadingAdapter(app,
				DownConfig.listDownloading, DownConfig.pool);
	}

	/**
	 * 获取正在下载和已经下载的文件
	 * 
	 * @param app
	 */
	private static void getDownLoadList(Application app) {
		CDManager dbManager = new CDManager();
		Context mContext = app.getApplicationContext();
		DownConfig.listDownloading = dbManager.getAllDownLoadingFile(app,
				mContext);
		DownConfig.listDownloaded = dbManager
				.getAllDownLoadedFile(app, mContext);
		if (DownConfig.listDownloaded == null)
			DownConfig.listDownloaded = new ArrayList<CDFile>();
		if (DownConfig.listDownloading == null)
			DownConfig.listDownloading = new ArrayList<CDFile>();
	}

	/**
	 * 启动一个新的下载
	 * 
	 * @param fileUrl
	 */
	public static boolean CreateNewDownLoad(String fileUrl, Context mContext,
			Handler handle, Application app) {
		// SavePath is filled with a folder on external storage only while it is still empty.
		if ("".equals(SavePath)) {
			SavePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/solranoDownLoad/";
		}

		CDManager dbManager = new CDManager();
		// With no pool yet, downloading records are reset in the database and a ten-thread pool is
		// created for all later calls.
		if (DownConfig.pool == null) {
			dbManager.resetDownloadingfile(app, mContext);
			DownConfig.pool = Executors.newFixedThreadPool(10);
		}
		// Returns false without starting anything when the URL is already recorded as downloaded.
		if (dbManager.isExistsDownloaded(app, fileUrl)) {
			return false;
		}

		// The DLoadThread gets the save path, the URL, the handler and the pool, and its reference
		// is not kept here.
		new DLoadThread(SavePath, fileUrl, mContext, handle, DownConfig.pool,
				app);
		return true;
	}

	/**
	 * Sets isWifi and haveNet as a side effect; both are cleared first, then set from the active network.
	 */
	public static boolean isHaveNetwork(Context mContext) {
		// Becomes false only when there is no active network or it is unavailable, so the result
		// always equals haveNet.
		boolean flag = true;
		isWifi = false;
		haveNet = false;
		ConnectivityManager cwjManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cwjManager.getActiveNetworkInfo();
		if (network != null && network.isAvailable()) {
			String name = network.getTypeName();
			// The type name is compared in lower case, so for example "WIFI" also sets isWifi.
			if (name.toLowerCase().contains("wifi")) {
				isWifi = true;
			}
			haveNet = true;
		} else {
			flag = false;
		}
		return flag;
	}

}
