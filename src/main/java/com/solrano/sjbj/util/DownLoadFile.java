/*
 * Downloads a file (typically an APK) through Android's DownloadManager and opens it for install
 * when done. create hands out one cached instance, rebuilding it when a different Context object
 * is passed, and that Context must be an Activity because it is cast. downdLoad checks external
 * storage, builds and queues the request, stores the download id in SystemConfig under DL_ID, then
 * registers the completion receiver. On ACTION_DOWNLOAD_COMPLETE the receiver reads that stored
 * id's status, installs via installSoft on success and removes the entry on failure. registBrocast
 * and cancelBrocast form a pair, and isregister keeps unregister from running without a prior
 * register.
 */
package com.solrano.sjbj.util;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.solrano.lexundownmanager.CDownload;
import com.solrano.sjbj.R;

import java.io.File;
import java.net.URLDecoder;

public class DownLoadFile {
	
	private DownloadManager downdloadManager;
	private static DownLoadFile downloadfile;
	private DownloadCompleteReceiver receiver; 
	private Context context;
	private Activity act;
	private boolean isregister = false;
	
	private DownLoadFile(Context _context)
	{
		context = _context;
		// Throws ClassCastException if the context is not an Activity.
		act = (Activity)context;
		downdloadManager = (DownloadManager)act.getSystemService(Context.DOWNLOAD_SERVICE);
		receiver = new DownloadCompleteReceiver(); 
	}
	
	public static DownLoadFile create(Context _context)
	{
		// Identity check: a different Context object replaces the cached instance, and its
		// receiver is replaced with it.
		if(downloadfile == null || downloadfile.context != _context)
			downloadfile = new DownLoadFile(_context);
		return downloadfile;
	}
	
	/**
	 * 自己实现的下载 ，不用系统下载
	 * @param url
	 * @param appName
	 */
	public void downdLoadBySolrano(Application app, Context context ,String url,String appName){
		// Delegates to CDownload instead of the system DownloadManager; the receiver and stored id
		// are not involved.
		CDownload.addTask(app, context, url);
	}
	
	// 注册广播  
	public void registBrocast(){
		if(act != null && receiver != null){
			isregister = true;
			act.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)); 
		}
	}

	// 反注册注册广播  
	public void cancelBrocast(){
		// isregister stops unregistering a receiver that is not registered, which would otherwise
		// throw.
		if(act != null && receiver != null && isregister){
			act.unregisterReceiver(receiver); 
			isregister = false;
		}
	}
			
    /** 
     * 下载完成广播接收者
     */   
    class DownloadCompleteReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            long downloadID = intent.getLongExtra(  
                                        DownloadManager.EXTRA_DOWNLOAD_ID,0); 
			// 接收下载完成后的intent
			 Log.v("DOWNLOAD","DownloadCompleteReceiver:"+downloadID); 
			 
			 // The broadcast's own id is only logged; the status lookup uses the id stored under
			 // DL_ID instead.
			 queryDownloadStatus();
        }  
    }  
    
	/**
	 * 下载文件存放目录
	 */
	private final String fileDir = "/download/";
	private String fileName = "solranoInstall.apk";
	private String filePath = null;
	/**
	 * SystemConfig key holding the last queued download id, so the id survives across instances.
	 */
	private String DL_ID = "updatedownloadid";

	/**
	 * 判断sd卡是否存在
	 * 
	 * @return
	 */
	public boolean isExistSdCard() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	public void downdLoad(String url, String appName) {
		if (url == null || downdloadManager == null)
			return;
		if (TextUtils.isEmpty(appName))
			appName = "未知应用";

		if (!isExistSdCard()) {
			Msg.show(
					act,
					act.getString(R.string.tips_sdcard_error));
			return;
		}

		try {
			Uri resource = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(
					resource);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			request.setAllowedOverRoaming(false);
			// 获取文件的类型 进行 赋值
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String mimeString = mimeTypeMap
					.getMimeTypeFromExtension(MimeTypeMap
							.getFileExtensionFromUrl(url));
			request.setMimeType(mimeString);
			// 设置在通知栏是否显示下载通知
			request.setShowRunningNotification(true);
			// 设置在下载管理界面中可见
			request.setVisibleInDownloadsUi(true);
			// 设置下载后文件存放的位置

			String fileRoot = SystemUtil.getSolranoBasePath(act);
			fileName = getFileNameByHttpUrl(url);
			filePath = fileRoot + File.separator + "download" + File.separator
					+ fileName;
			File newFile = new File(filePath);
			String downloadDirPath = new File(fileRoot + File.separator
					+ "download").getCanonicalPath() + File.separator;
			// Canonical paths reject names that leave the download directory; for example a URL
			// ending "%2E%2E" decodes to "..", which resolves to the parent folder and throws.
			if (!newFile.getCanonicalPath().startsWith(downloadDirPath)) {
				throw new IllegalArgumentException("invalid file name: " + fileName);
			}
			// An existing file with the same name is deleted first.
			if (newFile != null && newFile.exists()) {
				newFile.delete();
			}
			File file = new File(fileRoot + File.separator + "download"
					+ File.separator);
			if (!file.exists())
				file.mkdirs();
			request.setDestinationInExternalPublicDir(fileDir, fileName);
			request.setTitle(appName);

			// 将下载请求放入队列
			long id = downdloadManager.enqueue(request);

			SystemConfig.putLong(act, DL_ID, id);

		} catch (Exception e) {
			e.printStackTrace();
			Msg.show(act, "操作失败!");
			
		}
		// 注册广播接收者，监听下载状态
		registBrocast();

	}

    private String getFileNameByHttpUrl(String url) {
        String tmps = url;
        try {
            if (tmps.contains("/")) {
                tmps = tmps.substring(tmps.lastIndexOf("/") + 1);
            }
        } catch (Exception e) {
        }
        String name = UrlDecode(tmps);
        // Decoding can bring in new separators, so it is cut again; for example "a%2Fb.apk"
        // decodes to "a/b.apk" and becomes "b.apk".
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(sep + 1);
    }
    
    public String UrlDecode(String url) {
    	if(TextUtils.isEmpty(url)) return "";
		// Single-argument decode uses the platform default charset and turns "+" into a space.
		return  URLDecoder.decode(url);
	}


	private void queryDownloadStatus() {
		if (downdloadManager == null)
			return;
		DownloadManager.Query query = new DownloadManager.Query();
		// 0 is used when no id was ever stored.
		query.setFilterById(SystemConfig.getLong(act, DL_ID, 0));
		Cursor c = downdloadManager.query(query);
		// Only the first matching row is read; the cursor is closed in every path that reaches the
		// end.
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
				Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				Log.v("down", "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				Log.v("down", "下载完成");
				// 下载完成安装APK
				if (filePath != null) { // 已记录下载路径时才安装
					installSoft(filePath);
				}
				break;
			case DownloadManager.STATUS_FAILED:
				Log.v("down", "STATUS_FAILED");
				downdloadManager.remove(SystemConfig.getLong(act, DL_ID, 0));
				break;
			}
		}
		c.close();
	}


	/**
	 * 安装软件
	 * 
	 * @param filePath
	 */
	public void installSoft(String filePath) {
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 执行动作
			intent.setAction(Intent.ACTION_VIEW);
			// 执行的数据类型
			File f = new File(filePath);
			String type = getMIMEType(f);
			Uri uri;
			// http paths are opened as web URIs; anything else is treated as a local file.
			if(filePath.toLowerCase().startsWith("http://")){
				uri = Uri.parse(filePath);
			}else{
				uri = Uri.fromFile(f);
			}
			intent.setDataAndType(uri, type);
			act.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Msg.show(act, "操作失败!");
		}
	}
	
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName
				.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		/* 依扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		// 非apk类型追加通配子类型
		if (!end.equals("apk")) {
			type += "/*";
		}
		return type;
	}
}
