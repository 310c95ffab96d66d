/*
 * Checks a server for a newer version, offers an upgrade dialog, downloads the package through the
 * system DownloadManager and opens it for install once the download finishes. check() compares the
 * installed version code with the server's, and on OK downdLoad() enqueues the download and stores
 * its id in SystemConfig under DL_ID. The completion broadcast reaches DownloadCompleteReceiver
 * only between registBrocast() and cancelBrocast(). It then calls queryDownloadStatus(), which
 * reads the stored id and, on success, installs from filePath. filePath is set only by
 * downdLoad(), so only the instance that started the download launches the installer.
 */
package com.solrano.sjbj.util;

import android.app.Activity;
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

import com.solrano.sjbj.DialogBox;
import com.solrano.sjbj.R;
import com.solrano.sjbj.task.SoftUpdateTask;
import com.solrano.sjgslib.pagebean.SoftUpdatePageBean;

import java.io.File;
import java.net.URLDecoder;

/**
 * 版本更新辅助类
 */
public class UpdateSoftVersion{
	private Activity act;
	private DownloadManager downdloadManager ;
	private DownloadCompleteReceiver receiver;
	/**
	 * When true the check runs silently: no progress dialog and no error or up-to-date toasts;
	 * only the upgrade dialog still appears when a newer version exists.
	 */
	private boolean auto = false;
	/**
	 * Overwritten by downdLoad() with the name taken from the download URL.
	 */
	private String fileName = "solranoInstall.apk";
	private final String fileDir = "/" + Environment.DIRECTORY_DOWNLOADS + "/";
	/**
	 * Stays null until downdLoad() succeeds in building it; queryDownloadStatus() installs only
	 * when it is non-null.
	 */
	private String filePath = null;
	/**
	 * Key under which the enqueued download id is kept in SystemConfig, so it can be found after
	 * the broadcast.
	 */
	private String DL_ID= "updatedownloadid";
	public UpdateSoftVersion(Activity act){
		this(act, false);
	}
	/**
	 * 版本更新辅助类
	 * @param act
	 * @param autoCheck 
	 */
	public UpdateSoftVersion(Activity act, boolean autoCheck) {
		this.act = act;
		this.downdloadManager = (DownloadManager)act.getSystemService(Context.DOWNLOAD_SERVICE);
		receiver = new DownloadCompleteReceiver();
		this.auto = autoCheck;
	}
	/**
	 * 注册广播接受器
	 */
	public void registBrocast(){
		// Must run before the download completes or the completion is never seen; pair each call
		// with cancelBrocast().
		if(act != null && receiver !=null){
			act.registerReceiver(receiver,  
	                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)); 
		}
	}
	
	public void cancelBrocast(){
		if(act != null && receiver !=null){
			// Android throws IllegalArgumentException if this receiver is not currently
			// registered, so call it only after registBrocast().
			act.unregisterReceiver(receiver); 
		}
	}
	
	/**
	 * 检测版本更新
	 */
	public void check(){
		final int curvs = SystemUtil.getVersionCode(act);
		if(!auto){
			Msg.showdialog(act, act.getString(R.string.tips_sending_request));
		}
		SoftUpdateTask sut = new SoftUpdateTask(act);
		sut.setContext(act);
		sut.setCurrentVersion(curvs);
		sut.setListener(new SoftUpdateTask.OnCheckSoftUpdateOverListener() {
			
			@Override
			public void onOver(final SoftUpdatePageBean info) {
				if(!auto){
					Msg.hideDialog();
				}
				// A non-zero errortype is a failed check; its message is shown only for a manual
				// check.
				if(info.errortype != 0){
					if(!auto){
						Msg.show(act, info.msg);
					}
				}else{
					int newvs = info.newversion;
					// Example: installed 12, server 12 gives the up-to-date tip; server 13 opens
					// the upgrade dialog.
					if(curvs >= newvs){
						if(!auto){
							Msg.show(act, act.getString(R.string.tip_tent));
						}
					}else{
						showDialogBox(info);
					}
				}
				
			}
		});
		sut.exec();
	}
	
	/**
	 * 显示是否要升级对话框
	 * @param info
	 */
	public void showDialogBox(final SoftUpdatePageBean info){
		final DialogBox dialogbox = new DialogBox(act);
		dialogbox.setCancelText(act.getString(R.string.tips_btn_text_upadte_after));
		dialogbox.setOkText(act.getString(R.string.tips_btn_text_upadte_now));
		dialogbox.setTitle(act.getString(R.string.version_update));
		dialogbox.setMessage(info.msg);
		dialogbox.setListener(new DialogBox.OnDialogBoxButtonClick() {
			
			@Override
			public void onOk() {
				// Without a network the dialog stays open, so the user can retry or cancel.
				if(!SystemUtil.isNetworkAvilable(act)){
					Msg.show(act, act.getString(R.string.tips_network_error));
				}else{
					downdLoad(info.downurl);	
					dialogbox.dialogMiss();
				}
			}
			
			@Override
			public void onCancel() {
				dialogbox.dialogMiss();
			}
		});
	}
	
	public boolean isExistSdCard() {//判断使用是否含有sd卡
		// Only MEDIA_MOUNTED counts; storage mounted read-only is treated as absent.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	/**
	 * 下载安装包
	 * @param url
	 */
	public void downdLoad(String url){
		// A null URL or missing DownloadManager returns quietly, with no message to the user.
		if(url==null||downdloadManager == null){
			return;
		}
		if(!isExistSdCard()){
			Msg.show(act, act.getString(R.string.tips_sdcard_error));
		}else{
			try{
				Uri resource = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(resource);
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
				request.setAllowedOverRoaming(false);
				 MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			     String mimeString = mimeTypeMap
			        .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
			     request.setMimeType(mimeString);  
				request.setShowRunningNotification(true);
				request.setVisibleInDownloadsUi(true);
				//指定存放在sd卡上载目录
				String fileRoot = SystemUtil.getSolranoBasePath(act);
				fileName = getFileNameByHttpUrl(url);
				filePath = fileRoot+fileDir+fileName;
				File newFile = new File(filePath);
				// Removes any earlier file at the same path so an old package is not left behind.
				if(newFile != null && newFile.exists()){
					newFile.delete();
				}
				File file = new File(fileRoot+fileDir);
				if (!file.exists()) {
					file.mkdirs();
				}
				// The request's destination is the public Downloads directory of external storage,
				// under the name decoded from the URL.
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
				request.setTitle(act.getString(R.string.app_name));
				long id = downdloadManager.enqueue(request);
				// Stored so the completion handler can query and, on failure, remove this
				// download.
				SystemConfig.putLong(act, DL_ID, id);
			}catch(Exception e){
				e.printStackTrace();
				Msg.show(act, act.getString(R.string.tips_soft_update_failed));
			}
		}
	
	}
	/**
	 * 获取下载文件名信息
	 * @param url
	 * @return
	 */
	private String getFileNameByHttpUrl(String url) {
		String tmps = url;
		try {
			if (tmps.contains("/")) {
				tmps = tmps.substring(tmps.lastIndexOf("/") + 1);
			}
		} catch (Exception e) {

		}
		return UrlDecode(tmps);
	}
    public String UrlDecode(String name)
    {
        // Null or empty input gives an empty string instead of reaching the decoder.
        if (TextUtils.isEmpty(name)) return "";

       return  URLDecoder.decode(name);
    }
    
    private  void queryDownloadStatus() {  
        if(downdloadManager == null){
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();  
        // Filters by the stored id, or 0 when none was saved.
        query.setFilterById(SystemConfig.getLong(act, DL_ID,0));  
        Cursor c = downdloadManager.query(query);  
        // An empty cursor, when the id is no longer known, does nothing; the cursor is still
        // closed below.
        if(c.moveToFirst()) {  
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));  
            switch(status) {  
            case DownloadManager.STATUS_PAUSED:  
                Log.v("down", "STATUS_PAUSED");  
            case DownloadManager.STATUS_PENDING:  
                Log.v("down", "STATUS_PENDING");  
            case DownloadManager.STATUS_RUNNING:  
                //正在下载，不做任何事情  
                Log.v("down", "STATUS_RUNNING");  
                break;  
            case DownloadManager.STATUS_SUCCESSFUL:  
                //完成  
                Log.v("down", "下载完成");  
                // Installs only if this instance started the download and recorded its path.
                if(filePath != null){
                	updateSoft(filePath);
                }
                break;  
            case DownloadManager.STATUS_FAILED: {  
                //清除已下载的内容  
                Log.v("down", "STATUS_FAILED");  
                // A failed download is removed from DownloadManager by its stored id.
                downdloadManager.remove(SystemConfig.getLong(act, DL_ID,0));  
            }  
            break;  
            }  
        }  
        c.close();
    } 
	class DownloadCompleteReceiver extends BroadcastReceiver {  
	      
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        // The broadcast's own id is only logged; the status query always uses the id stored
	        // under DL_ID.
	        Log.v("DOWNLOAD", "DownloadCompleteReceiver:" + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,0));   
	        queryDownloadStatus();  
	          
	    }  
	}  
	public void updateSoft(String filePath){
		 Intent intent = new Intent(); 
         // Needed because the install screen is started outside the normal task flow of this
         // helper.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
         intent.setAction(android.content.Intent.ACTION_VIEW); 
         File f = new File(filePath);
         String type = getMIMEType(f);
             intent.setDataAndType(Uri.fromFile(f), type);   
         act.startActivity(intent); 
	}
	 private String getMIMEType(File f){
	        String type="";
	        String fName=f.getName();
	       //取得扩展名
	        String end=fName.substring(fName.lastIndexOf(".")+1,fName.length()).toLowerCase(); 

	        //按扩展名的类型决定MimeType
	        if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||
	                end.equals("xmf")||end.equals("ogg")||end.equals("wav")){
	            type = "audio";
	        }
	        else if(end.equals("3gp")||end.equals("mp4")){
	            type = "video";
	        }
	        else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||
	                end.equals("jpeg")||end.equals("bmp")){
	            type = "image";
	        }
	        else if(end.equals("apk")){
	            type = "application/vnd.android.package-archive";
	        }
	        else{
	            type="*";
	        }
	       //非apk类型使用通配子类型
	        if(!end.equals("apk")){
	            type +="/*";
	        }
	        return type;
	    }	

}
