/*
 * Download manager screen with two collapsible panels, one for files still downloading and one for
 * finished files, each backed by a list view. The lists, adapters, thread pool and owning activity
 * live in static DownConfig fields, so they outlive this activity; every onCreate/onResume reloads
 * the lists from CDManager and points the adapters at the current instance. A URL passed in the
 * launching intent starts a download, or offers a re-download if it already finished. Adapters
 * report back through mainhandler, which moves finished files between lists, refreshes the "(n)"
 * counters and updates a progress notification.
 */
package com.solrano.lexundownmanager;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.solrano.lexundownmanager.adapter.dloadedAdapter;
import com.solrano.lexundownmanager.adapter.dloadingAdapter;
import com.solrano.lexundownmanager.bean.CDFile;
import com.solrano.lexundownmanager.db.CDManager;
import com.solrano.lexundownmanager.utils.DownConfig;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Activity whose panel flags and views are read and changed by the adapters' callbacks through
 * DownConfig.act and the act field.
 */
public class DloadMainAct extends BaseActivity {
		public Application app; 
		public Context mContext;   
		public ListView listviewing;
		public ListView listviewed;
		public TextView TextViewing;
		public TextView TextViewed;  
		public LinearLayout LinearLayouting;
		public LinearLayout LinearLayouted;
		/**
		 * Directory path under the external storage root, built in onCreate.
		 */
		public String SavePath ; 
		/**
		 * URL from the launching intent's "url" extra, set in createNewDownLoad and read again by
		 * the re-download dialog.
		 */
		public String DownLoadUrl;
		public TextView mTextViewClear;
		public CheckBox check1,check2;
	    /**
	     * Record whether each panel is expanded; check1 and check2 are kept in step with them.
	     */
	    public boolean isShowDownloading=false,isShowDownloaded=false;   
	
	    @Override
		protected void onCreate(Bundle savedInstanceState) { 
			super.onCreate(savedInstanceState);
			setContentView(R.layout.administer_down); 
			app=getApplication();
		    mContext=this;
		    // A null pool marks the first start in this process: CDManager resets the downloading
		    // records, then a fixed pool of 10 threads is created for every later instance to
		    // share.
		    if (DownConfig.pool==null)
		    {
		    	CDManager db = new CDManager();
		    	db.resetDownloadingfile(app, mContext);  
		    	DownConfig.pool=Executors.newFixedThreadPool(10);  
		    }
			SavePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/solranoDownLoad/";
			TextViewing = (TextView)findViewById(R.id.down_loadingnum);
			TextViewed = (TextView)findViewById(R.id.down_loadednum);
			listviewing =(ListView)findViewById(R.id.app_listdownloading) ;
			listviewed = (ListView)findViewById(R.id.app_listdownloaded);
			// Must run before the adapters are built, because getDownLoadList guarantees both
			// static lists are non-null.
			getDownLoadList();  

		    // The adapters survive the activity, so an existing one is rebound to this context,
		    // handler and activity; otherwise its callbacks would reach a finished instance.
		    if (DownConfig.dloadingadapter==null)
		    {
		       DownConfig.dloadingadapter=new dloadingAdapter(app,mContext,this, DownConfig.listDownloading,DownConfig.pool,mainhandler);
		    }
		    else
		    {
		    	DownConfig.dloadingadapter.mContext=mContext;
		    	DownConfig.dloadingadapter.app=app;
		    	DownConfig.dloadingadapter.mainhandler=mainhandler;
		    	DownConfig.dloadingadapter.act=this;
		    }
		    if (DownConfig.dloadedadapter==null)
		    {
		    	DownConfig.dloadedadapter= new dloadedAdapter(app,mContext, this,DownConfig.listDownloaded,DownConfig.pool,mainhandler ) ; 
		    }
		    else
		    {
		    	DownConfig.dloadedadapter.mContext=mContext;
		    	DownConfig.dloadedadapter.app=app;
		        DownConfig.dloadedadapter.mainhandler=mainhandler;
		    	DownConfig.dloadedadapter.act=this;
		        
		    } 
			LinearLayouting=(LinearLayout)findViewById(R.id.linearlayout_downlodingno);  
			LinearLayouted=(LinearLayout)findViewById(R.id.linearlayout_downlodedno);
			mTextViewClear=(TextView)findViewById(R.id.clean_all);
			check1=(CheckBox) findViewById(R.id.right_arrow);
			check2=(CheckBox) findViewById(R.id.right_arrow_03); 
			// DownLoadUrl is not read yet here, so only the list size decides the first layout;
			// onResume runs initFirstTimeShow again after createNewDownLoad has set it.
			initFirstTimeShow();
			showClicklistener(); 
		    initNotify();
		    // The notification must exist first, because download progress messages update the
		    // manager, view and pIntent fields it sets.
		    createNewDownLoad(); 
		    TextViewing.setText("("+Integer.toString(DownConfig.dloadingadapter.getCount())+")");
		    TextViewed.setText("("+Integer.toString(DownConfig.dloadedadapter.getCount())+")");
		    // Published so code holding only DownConfig can reach the visible screen.
		    DownConfig.act=this;
		    
		 }
	    /**
	     * Expands the downloading panel, or its empty placeholder when there is nothing to show
	     * and no URL was passed, and collapses the downloaded panel along with its clear button.
	     */
	    public void initFirstTimeShow()
		{ 
			if (DownConfig.listDownloading.size()==0&&TextUtils.isEmpty(DownLoadUrl))
			{
				listviewing.setVisibility(View.GONE); 
				LinearLayouting.setVisibility(View.VISIBLE);
				isShowDownloading = true; 

			}
			else
			{
				listviewing.setVisibility(View.VISIBLE); 
				LinearLayouting.setVisibility(View.GONE);
				isShowDownloading = true; 
				check1.setChecked(true); 
			}
			 
			listviewed.setVisibility(View.GONE);
			LinearLayouted.setVisibility(View.GONE); 
			mTextViewClear.setVisibility(View.GONE);
			isShowDownloaded = false;
			check2.setChecked(false);
		}
	    /**
	     * Runs on the main thread, so adapters and worker threads post here instead of touching
	     * views directly; the data Bundle's "typeid" picks the list update, and msg.what
	     * separately picks the notification update, so one message can trigger both.
	     */
	    private final Handler mainhandler = new Handler()
	    {
	    	@Override
	    	public void handleMessage(Message msg) {  
	    	  int typeid=msg.getData().getInt("typeid");
	    	  if (typeid==1)
	    	  { 
	    	     
		    	  int ddfileid=msg.getData().getInt("fileid");
		    	  // A fileid of 0 (the Bundle default when the key is missing) or any negative id
		    	  // is ignored.
		    	  if (ddfileid<1)return ;  
		    	  UpdateDownlaodedView(ddfileid); 
	    	  }
	    	  else if (typeid==2)
	    	  { 
	    		  // typeid 2 reloads the finished list from storage and forces that panel open.
	    		  ShowDowndedlist2();
	    		  updatecountView();
	    	  }
	    	  // For progress messages msg.obj carries the total size as an Integer and arg1 the
	    	  // amount done; a bad obj is caught below instead of crashing the handler.
	    	  if(msg.what == Down_notify ) { 		         
	    		  try{	
		    		  Log.e("notify....", "msg.obj:" +msg.obj); 
		    		  int totalsize= (Integer) msg.obj;
		    		  // Multiplies before dividing so integer arithmetic keeps precision: arg1 512
		    		  // of total 2048 gives 51200/2048 = 25 percent.
		    		  int progress=(msg.arg1*100)/totalsize;
		    		  view.setProgressBar(R.id.dengdai_begain,100,progress, false);		    		  
		    		  // Shows total first, then the amount done, e.g. "2048/512".
		    		  view.setTextViewText(R.id.down_size, totalsize+"/"+msg.arg1);		    		  
		    		  notification.contentView = view; 
			          notification.contentIntent = pIntent;
			          // Reusing NOTIFICATION_ID replaces the existing notification instead of
			          // adding a new one.
			          manager.notify(NOTIFICATION_ID,notification); 
	    		  }catch(Exception e){
	    			  e.printStackTrace(); 
	    		  }
	              }
	    	}
			
	    };
	    /**
	     * Looks up the finished record by id in CDManager and appends it to the downloaded
	     * adapter, then refreshes both counters.
	     */
	    public void UpdateDownlaodedView(int afileid)
	    {
	    	CDManager ado = new CDManager();  	
	    	CDFile f=null;
	    	f=ado.detailDownLoadFile(app,afileid,mContext);           	
	        DownConfig.dloadedadapter.add(f);
	        updatecountView();
	    }
	    /**
	     * Both headers show the adapter counts wrapped in brackets, e.g. "(3)".
	     */
	    public void updatecountView() {
	    	 TextViewed.setText("("+Integer.toString(DownConfig.dloadedadapter.getCount())+")");
	    	 TextViewing.setText("("+Integer.toString(DownConfig.dloadingadapter.getCount())+")"); 
		     TextViewed.refreshDrawableState();
		     TextViewing.refreshDrawableState();
	    }
	    /**
	     * Loads the record for the URL and stores the given thread on it before adding it to the
	     * downloading adapter; only the downloading counter is refreshed.
	     */
	    public void UpdateDownlaodingView(String fileurl,DLoadThread thread)
	    {
	    	CDManager ado = new CDManager();  	
	    	CDFile f=null;
	    	f=ado.detailDownLoadFile(app,fileurl,mContext);
	    	f.thread=thread;
	        DownConfig.dloadingadapter.add(f);
	        TextViewing.setText("("+Integer.toString(DownConfig.dloadingadapter.getCount())+")"); 
	    }
		private View.OnClickListener showdowningListListener=new View.OnClickListener()
		{
			public void onClick(View v) 
			{ 
				ShowDowndinglist(true);
		    }
		};
		private View.OnClickListener showdownedListListener=new View.OnClickListener()
		{
			public void onClick(View v) 
			{ 
				ShowDowndedlist(true);
		    }
		};
		/**
		 * The header row and its arrow checkbox share one listener, so a tap on either toggles the
		 * same panel.
		 */
		public void showClicklistener() 
		{
			LinearLayout btndownloading	 =(LinearLayout) this.findViewById(R.id.btndownloading);	       
			LinearLayout btndownloaded	 =(LinearLayout) this.findViewById(R.id.btndownloaded);
			TextView TextViewcleanall	 =(TextView) this.findViewById(R.id.clean_all); 
			ImageButton  btncancel=(ImageButton)findViewById(R.id.maincencel); 
			CheckBox ckbdowning =(CheckBox)findViewById(R.id.right_arrow); 
			CheckBox ckbdowned  =(CheckBox)findViewById(R.id.right_arrow_03); 
			btncancel.setOnClickListener(new View.OnClickListener()
			{ 
				public void onClick(View v) {
					DloadMainAct.this.finish();										
				}					
			});
			btndownloading.setOnClickListener(showdowningListListener);
			ckbdowning.setOnClickListener(showdowningListListener);
			btndownloaded.setOnClickListener(showdownedListListener);
			ckbdowned.setOnClickListener(showdownedListListener);		
		    TextViewcleanall.setOnClickListener(new View.OnClickListener() 
		 	{
		 		public void onClick(View v) {  

		 				showClearAllAlterDialog();  		     	    
		 		}
		 	});  
		}	 
		 
		/**
		 * Toggles the downloading panel; show_other true first collapses an open downloaded panel,
		 * passing false so the two methods do not call each other back and forth.
		 */
		public void ShowDowndinglist(boolean show_other)
		{
			
			if (isShowDownloaded&&(show_other))
			{
				ShowDowndedlist(false);
			}
			// Reloads before the size check so the empty placeholder reflects current storage.
			getDownLoadList();
			if (isShowDownloading)
			{
				LinearLayouting.setVisibility(View.GONE); 
				listviewing.setVisibility(View.GONE);   
				isShowDownloading = false;	
				check1.setChecked(false);
			}	
			else
			{ 
				if (DownConfig.listDownloading.size()==0)
				{
					listviewing.setVisibility(View.GONE); 
					LinearLayouting.setVisibility(View.VISIBLE); 
					
				}
				else
				{
					listviewing.setVisibility(View.VISIBLE); 
					LinearLayouting.setVisibility(View.GONE);	
				}
				isShowDownloading = true;
				check1.setChecked(true);
			}
			updatecountView();
		}
		/**
		 * Toggles the finished panel with the same show_other rule as ShowDowndinglist, after
		 * pushing the freshly loaded list into the adapter.
		 */
		public void ShowDowndedlist(boolean show_other) 
		{
			if (isShowDownloading&&(show_other))
			{
				ShowDowndinglist(false);
			}  
		 	getDownLoadList(); 
			DownConfig.dloadedadapter.updateList(DownConfig.listDownloaded);
			if (isShowDownloaded)
			{
				listviewed.setVisibility(View.GONE); 
				LinearLayouted.setVisibility(View.GONE);  
				isShowDownloaded = false;  
				// On collapse the clear button still depends on the list: it stays visible while
				// any finished file exists.
				if (DownConfig.listDownloaded.size()==0)
				{
					mTextViewClear.setVisibility(View.GONE); 
					
				}
				else
				{
					mTextViewClear.setVisibility(View.VISIBLE); 
				}
				check2.setChecked(false);
			}
			else
			{ 
				if (DownConfig.listDownloaded.size()==0)
				{
					
					listviewed.setVisibility(View.GONE); 
					LinearLayouted.setVisibility(View.VISIBLE); 
					mTextViewClear.setVisibility(View.GONE); 
				}
				else
				{
					listviewed.setVisibility(View.VISIBLE); 
					LinearLayouted.setVisibility(View.GONE);
					mTextViewClear.setVisibility(View.VISIBLE); 
				}
				isShowDownloaded = true;
				check2.setChecked(true);
			} 
			updatecountView();
		} 
		/**
		 * Unlike ShowDowndedlist this never collapses: it always leaves the finished panel
		 * expanded, showing the list or the empty placeholder.
		 */
		public void ShowDowndedlist2() 
		{ 
		 	getDownLoadList(); 
		 
			DownConfig.dloadedadapter.updateList(DownConfig.listDownloaded);
			if (DownConfig.listDownloaded.size()==0)
			{
				
				listviewed.setVisibility(View.GONE); 
				LinearLayouted.setVisibility(View.VISIBLE); 
				mTextViewClear.setVisibility(View.GONE); 
			}
			else
			{
				listviewed.setVisibility(View.VISIBLE); 
				LinearLayouted.setVisibility(View.GONE);
				mTextViewClear.setVisibility(View.VISIBLE); 
			}
			isShowDownloaded = true;
			check2.setChecked(true);
			updatecountView();
		}
		/**
		 * Replaces both static lists with fresh reads from CDManager and turns a null result into
		 * an empty list, so callers can call size() on them without a null check.
		 */
		public void getDownLoadList()
		{
			CDManager ado = new CDManager();  
			DownConfig.listDownloading=ado.getAllDownLoadingFile(app, mContext)  ;
			DownConfig.listDownloaded= ado.getAllDownLoadedFile(app, mContext);
			if (DownConfig.listDownloaded==null)
			{
				DownConfig.listDownloaded=new ArrayList<CDFile>();
			} 
			if (DownConfig.listDownloading==null)
			{
				DownConfig.listDownloading=new ArrayList<CDFile>();
			}
		}
		public void createNewDownLoad() 
		{ 
			Intent intent=getIntent();
			if (intent!=null)
			{
			    // Any exception while reading the extra leaves an empty URL, which skips the
			    // download below.
			    try{
				    DownLoadUrl =intent.getStringExtra("url");
			    }catch(Exception e){
			    	DownLoadUrl="";
			    }
			} 
		    if (!TextUtils.isEmpty(DownLoadUrl))
		    { 
		    	CDManager ado = new CDManager(); 
		   	    // A URL already recorded as downloaded is not restarted silently; the user is
		   	    // asked first.
		   	    boolean isdownloaded=ado.isExistsDownloaded(app, DownLoadUrl);
		   	    if (isdownloaded==false)
		   	    { 
					DownConfig.dloadingadapter.StartNewDownLoad(DownLoadUrl);
                    listviewing.setVisibility(View.VISIBLE);
					TextViewing.setText("("+Integer.toString(DownConfig.dloadingadapter.getCount())+")");
				}
		   	    else
		   	    {
		   	    	 showReDownloadAlterDialog();   
		   	    }
		    } 
		  
		}
		/**
		 * Custom dialog from the point_no_memory layout whose texts are replaced at runtime; it is
		 * cancelable, so back or an outside tap just closes it.
		 */
		public void showReDownloadAlterDialog() 
		{
			//声明控件变量
			LayoutInflater layoutInflater=LayoutInflater.from(mContext);
			View myLoginView=layoutInflater.inflate(R.layout.point_no_memory,null) ;//取得布局控件
			final Dialog dialog = new Dialog(mContext,R.style.dialog);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
                    ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.addContentView(myLoginView,params);
			dialog.setCancelable(true);
			dialog.show();
			// The window size is read after show() and applied back with setLayout.
			int wighth = dialog.getWindow().getAttributes().width ; 
			int height =dialog.getWindow().getAttributes().height; 
			dialog.getWindow().setLayout(wighth, height);
			TextView mTextViewtext = (TextView)myLoginView.findViewById(R.id.point_03);
			Button btnok = (Button)myLoginView.findViewById(R.id.clean);
			Button btncancel = (Button)myLoginView.findViewById(R.id.no);   
			btnok.setText("重新下载");
		    btncancel.setText("取消下载");  
		    mTextViewtext.setText("此文件已经下载过，是否要重新下载？");
			btnok.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) {
					CDManager ado = new CDManager(); 
					// The record is looked up by URL first so its fileid can be used to remove the
					// entry from the finished adapter after the download restarts.
					CDFile f=ado.detailDownLoadFile(app,DownLoadUrl,mContext); 
					DownConfig.dloadingadapter.reDownLoadFile(DownLoadUrl); 
					listviewing.setVisibility(View.VISIBLE);
					DownConfig.dloadedadapter.deleteonebyfileid(f.fileid);
					listviewed.setVisibility(View.VISIBLE);
					TextViewing.setText("("+Integer.toString(DownConfig.dloadingadapter.getCount())+")");
					TextViewed.setText("("+Integer.toString(DownConfig.dloadedadapter.getCount())+")"); 
		     	    dialog.dismiss();
		     	    	     	    
				}	
			});
			btncancel.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) { 
		     	    dialog.dismiss();
				}
			});
		}
		/**
		 * Confirms before clearing: OK deletes the finished records through CDManager, empties the
		 * adapter and re-runs ShowDowndedlist, which toggles the panel based on isShowDownloaded.
		 */
		public void showClearAllAlterDialog() 
		{
			final DialogBox box=new DialogBox(this, "是否要清除所有下载过的文件的历史记录?");;
			box.setListener(new DialogBox.OnDialogBoxButtonClick() {
				
				@Override
				public void onOk() {
	 				CDManager ado = new CDManager(); 
					ado.deleteAllDownLoadedFile(app,false,mContext);    
					DownConfig.dloadedadapter.clearall();
					ShowDowndedlist(true);
					box.dialogMiss();
				}
				
				@Override
				public void onCancel() {
					box.dialogMiss();
					
				}
			});
		}  
		@Override
		protected void onResume() {
			super.onResume(); 
            Log.v("LIVE","onResume"); 
    		 getDownLoadList();
    		 initFirstTimeShow();
		    if (DownConfig.dloadingadapter==null)
		    {
		       DownConfig.dloadingadapter=new dloadingAdapter(app,mContext,this,DownConfig.listDownloading,DownConfig.pool,mainhandler) ; 
		    }
		    else
		    {
		    	DownConfig.dloadingadapter.mContext=mContext;
		    	DownConfig.dloadingadapter.app=app;
		    	DownConfig.dloadingadapter.mainhandler=mainhandler;  
		    	DownConfig.dloadingadapter.act=this; 
		    }
     	    listviewing.setAdapter(DownConfig.dloadingadapter)	;
     	    listviewing.setDivider(null);
		    if (DownConfig.dloadedadapter==null)
		    {
		    	DownConfig.dloadedadapter= new dloadedAdapter(app,mContext,this,DownConfig.listDownloaded,DownConfig.pool,mainhandler)  ; 
		    }
		    else
		    {
		    	DownConfig.dloadedadapter.mContext=mContext;
		    	DownConfig.dloadedadapter.app=app;
		    	DownConfig.dloadedadapter.mainhandler=mainhandler;
		    	DownConfig.dloadedadapter.act=this;
		    }
		    
		    listviewed.setAdapter(DownConfig.dloadedadapter);
     	    listviewed.setDivider(null); 
     	    updatecountView();
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back press finishes the activity and is still passed to the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {	
				finish();
              
			}
			return super.onKeyDown(keyCode, event);
		}
		private long exitTime = 0;
		/**
		 * Double-press exit: a press more than 2000 ms after the last recorded one only shows a
		 * toast and stores its time; a press at 1500 ms after it stops all downloads, finishes and
		 * ends the process.
		 */
		public boolean onBackKeyDown(int keyCode, KeyEvent event) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				CDownload.stopAllDownload();
				finish();
				System.exit(0);
			}
			return true;
		}
		
		
		/**
		 * msg.what value that marks a progress message for mainhandler.
		 */
		public static final int Down_notify = 100;
			
		/** ID of the download progress notification */
		private static final int NOTIFICATION_ID = 18;
			
		private int progress=0;
			
		private RemoteViews view = null;
		/**
		 * Created with the activity and filled in by initNotify; mainhandler changes and re-posts
		 * this same object.
		 */
		private Notification notification = new Notification();		
		private NotificationManager notifyManager =null;
		private Intent intent =null;
		private PendingIntent pIntent =null;
		public NotificationManager manager;
		public Notification notif;

		/**
		 * Posts the progress notification at once with the download icon and the custom layout;
		 * tapping it opens DloadMainAct through pIntent with request code 0 and no flags.
		 */
		void  initNotify()
		{
			 
			manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);  
			view = new RemoteViews(getPackageName(), R.layout.down_downing_item_notify);
			
			intent=new Intent(this, DloadMainAct.class);
			pIntent = PendingIntent.getActivity(this, 0, intent, 0);
			notification.icon = android.R.drawable.stat_sys_download;
			notification.contentView = view;
			notification.contentIntent = pIntent;
			manager.notify(NOTIFICATION_ID,notification); 
		}
		
}
