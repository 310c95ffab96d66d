/*
 * Downloads one fixed file into solranoDownLoad on external storage and shows the speed and state
 * that DLoadThread reports through a Handler. onCreate creates the shared DownConfig.pool only
 * once, calls deleteDownLoadedFile for the URL, and then builds a DLoadThread. The button uses its
 * own label as the pause and resume state.
 */
package com.solrano.lexundownmanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solrano.common.utils.UConvert;
import com.solrano.lexundownmanager.db.CDManager;
import com.solrano.lexundownmanager.utils.DownConfig;

import java.io.File;
import java.util.concurrent.Executors;

public class testdownload extends Activity {
	
	Application app;
	DLoadThread d ; 
	TextView tvspeed;
	TextView btn;
	Context context;
	// 文件下载的地址
	String fileurl = "http://adown.downhost.example/ad/ad_soft/4/45894/2013820/SecNumV4.0.0_12045.apk";
	// 下载的保存在本地的路径
	String savepath ;
	/**
	 * Each message carries a Bundle with fileid, totalsize, downsize, speed and downstate. A
	 * fileid below 1 is only logged.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int fileid = msg.getData().getInt("fileid");
			if(fileid <1){
				Log.d("lx", "fileid==0------------ " );
			}else{
				long totalsize = msg.getData().getLong("totalsize"); 
				long downsize = msg.getData().getLong("downsize"); 
				long speed = msg.getData().getLong("speed"); 
				int downstate = msg.getData().getInt("downstate"); 
				int downprogress = 0;
				// Percent progress uses integer math with the multiplication first, so 3,000,000
				// of 12,000,000 gives 25. A totalsize of 0 leaves it at 0 rather than dividing by
				// zero, and values over 100 are clamped.
				if(totalsize>0){
					downprogress = (int) (downsize*100/totalsize);
				}
				if(downprogress>100){
					downprogress = 100;
				}
				tvspeed.setText(UConvert.ByteToFitFormat(speed));
				// 2: stopped, 1: downloading
				if(downstate == 2){
					btn.setText("下载");
				}
				if(downstate == 1){
					btn.setText("暂停");
				}
				System.out.println("总大小:"+totalsize+",已下载:"+downsize+",速度:"+speed+",当前状态:"+downstate+",下载进度:"+downprogress);
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testdownload);
		context = getApplicationContext();
		app = (Application)getApplication();   
		File f = Environment.getExternalStorageDirectory();
		savepath = f.getAbsolutePath()+"/solranoDownLoad/";
		tvspeed = (TextView)findViewById(R.id.showspeed);
		btn = (TextView)findViewById(R.id.showzanting);
		// The pool is static and shared, so the reset and the ten-thread pool happen only on the
		// first launch. It must exist before a DLoadThread is handed DownConfig.pool.
		if(DownConfig.pool ==null){
			CDManager db = new CDManager();
			db.resetDownloadingfile(app, context);
			DownConfig.pool = Executors.newFixedThreadPool(10);
		}
		CDManager manager = new CDManager();
		manager.deleteDownLoadedFile(app, fileurl, context);
		// No start call follows. The resume branch below likewise only constructs a new
		// DLoadThread.
		d = new DLoadThread(savepath, fileurl, context, handler, DownConfig.pool,app);	
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the exact labels "下载" and "暂停" act, and any other text makes the click do
				// nothing. Resuming replaces d, so a later pause stops the newest thread.
				String b=btn.getText().toString();
				if(b.equals("下载")){
					d = new DLoadThread(savepath, fileurl, context, handler, DownConfig.pool,app);	
					System.out.println("继续任务");
					btn.setText("暂停");
				}else if(b.equals("暂停")){
					d.stopdownload();
					System.out.println("暂停任务");
					btn.setText("下载");
				}		
			}
		});

	}
}
