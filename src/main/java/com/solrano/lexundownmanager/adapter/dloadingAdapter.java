/*
 * Backs a list of in-progress downloads: each CDFile row shows name, icon, sizes, progress and a
 * pause/resume button, plus a hidden panel with delete, detail and rename actions. Each
 * DLoadThread reports to the private handler, which finds the row by fileid, updates it or removes
 * it, and forwards progress to NotificationService through startNotifyService. The list is shared
 * with the caller and changed in place, and each change is followed by notifyDataSetChanged. Pause
 * and resume both go through onclickitem, which swaps the row's thread and stores state 2 or 1
 * through CDDB. Deletion stops the thread, runs DeleteTask in the background, then removes the row
 * by fileid.
 */
package com.solrano.lexundownmanager.adapter;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrano.common.task.Task;
import com.solrano.lexundownmanager.DLoadThread;
import com.solrano.lexundownmanager.DialogBox;
import com.solrano.lexundownmanager.DloadMainAct;
import com.solrano.lexundownmanager.R;
import com.solrano.lexundownmanager.bean.CDFile;
import com.solrano.lexundownmanager.db.CDDB;
import com.solrano.lexundownmanager.db.CDManager;
import com.solrano.lexundownmanager.service.NotificationService;
import com.solrano.lexundownmanager.utils.CUtils;
import com.solrano.lexundownmanager.utils.DownConfig;
import com.solrano.lexundownmanager.utils.Msg;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class dloadingAdapter extends BaseAdapter {

	/**
	 * 删除完成监听
	 *
	 */
	public interface DeleteTaskListener {
		/**
		 * Called from DeleteTask.onPostExecute once the background delete has returned, whether or
		 * not the delete threw, because doInBackground catches its own exceptions.
		 */
		public void onOver();
	}

	/***
	 * 删除任务
	 *
	 */
	class DeleteTask extends Task {

		DeleteTaskListener listener;
		/**
		 * Only fileid is used by doInBackground to find the record; position is stored alongside
		 * it.
		 */
		int fileid=0;
		int position=0;

		public DeleteTask(Activity act, int _fileid,int _position) {
			super(act);
			fileid = _fileid;
			position=_position;
		}

		/**
		 * Returns this so the listener can be set in the same expression that calls exec(), as
		 * showDeleteDialog does.
		 */
		public DeleteTask setListener(DeleteTaskListener _listener) {
			listener = _listener;
			return this;
		}

		/**
		 * Runs after doInBackground and hands control back to the listener, which removes the row
		 * from the list.
		 */
		@Override
		protected void onPostExecute(String _result) {
			super.onPostExecute(_result);
			if (listener != null) {
				listener.onOver();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Any exception from the delete is printed and swallowed, so the method still returns
			// null and onPostExecute still fires; the row is removed even if the stored record was
			// not.
			try {
				CDManager ado=new CDManager();
				ado.deleteDownLoadingFile(app,fileid, mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}
	/**
	 * The caller's list object itself, not a copy; the final modifier fixes the reference only,
	 * and add, remove and the handler all change its contents.
	 */
	public final  List<CDFile> list;
	public LayoutInflater linflater;
	/**
	 * Receives a typeid 1 message when a download completes; stays null with the Application-only
	 * constructor, so that message is then skipped.
	 */
	public Handler mainhandler;
	public Context mContext;
	public Application app;
	/**
	 * Passed to every DLoadThread this adapter creates.
	 */
	public ExecutorService pool;
	/**
	 * Can be null; the handler, the redownload dialog and the delete callback check it before
	 * calling into the activity.
	 */
	public DloadMainAct act;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * creates the adapter, and handleMessage runs there. Each message's Bundle carries fileid,
	 * totalsize, downsize, speed and downstate.
	 */
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			int ddfileid = bundle.getInt("fileid");
			// A fileid below 1 matches no row, so the message is dropped before any lookup.
			if(ddfileid<1)
			{
				Log.d("lx","fileid==0------------ ");
				return;
			}
			long totalsize = bundle.getLong("totalsize");
			long downsizze = bundle.getLong("downsize");
			long speed = bundle.getLong("speed");
			int downstate = bundle.getInt("downstate");
			int result = 100;
			new StringBuilder(String.valueOf(result)).append("%").append("\r\n").toString();
			// Copies the new sizes into the matching row. For example, totalsize 2000000 and
			// downsize 500000 make getView draw 25 percent on the next refresh.
			if(downstate==1)//正在下载
			{
				for(int i=0;i<list.size();i++)
				{
					if(list.get(i).fileid==ddfileid)
					{
						CDFile file = list.get(i);
						file.totalsize = totalsize;
						file.downsize = downsizze;
						file.speed = (int)speed;
						dloadingAdapter.this.notifyDataSetChanged();
						startNotifyService(file ,totalsize,downsizze,speed);
						break;
					}
				}
			}
			else if(downstate==4)//完成下载
			{
				// Only the first row with this fileid is handled; the loop breaks right after
				// remove, so the shifted indexes are never read.
				for(int i=0;i<list.size();i++)
				{
					if(list.get(i).fileid==ddfileid)
					{
						// The CDFile reference is taken before removal, so startNotifyService can
						// still read its URL and name afterwards.
						CDFile file = list.get(i);
						Msg.show(mContext, list.get(i).fileName+" 下载完成");
						list.remove(i);
						dloadingAdapter.this.notifyDataSetChanged();
						//没有下载中的任务了，更新显示
						if(act!=null)
							if(list.size()<=0)
								try {
									// Once the last in-progress row is gone, the activity switches
									// to the downloaded list; exceptions from that call are
									// ignored.
									act.ShowDowndedlist(true);
								} catch (Exception e) {
								}
						startNotifyService(file ,totalsize,downsizze,speed);
						break;
					}
				}
				Log.d("lx","下载完成，更新显示");
				// The completion message (typeid 1) adds the row to the downloaded view; it is only
				// sent when a main handler was supplied. The Application-only constructor sets it to
				// null.
				if(mainhandler!=null)
				{
					Message bmsg=new Message();
					bmsg.getData().putInt("typeid", 1);
					bmsg.getData().putInt("fileid", ddfileid);
					mainhandler.sendMessage(bmsg);
				}
			}
			else if(downstate==22)//暂停下载
			{
				// Sets the row's state to 2, so getView draws the resume button and hides the
				// speed.
				for(int i=0;i<list.size();i++)
				{
					if(list.get(i).fileid==ddfileid)
					{
						list.get(i).totalsize=totalsize;
						list.get(i).downsize=downsizze;
						list.get(i).speed=(int)speed;
						list.get(i).state=2;
						dloadingAdapter.this.notifyDataSetChanged();
						break;
					}
				}
			}
			else if(downstate==5)//下载错误,删除
			{
				// On error the row is removed, and the activity is told the fileid so it can
				// refresh its downloaded view.
				for(int i=0;i<list.size();i++)
				{
					if(list.get(i).fileid==ddfileid)
					{
						list.remove(i);
						dloadingAdapter.this.notifyDataSetChanged();
						break;
					}
				}
				if(act!=null)
				act.UpdateDownlaodedView(ddfileid);
			}
		}
	};

	/**
	 * Any row that already has a thread gets its thread.handler pointed at this adapter's handler.
	 * Progress from downloads started elsewhere then reaches these rows. Without this rebinding,
	 * those threads keep reporting to the old handler.
	 */
	public dloadingAdapter(Application aapp,Context amContext,DloadMainAct aact,
			List<CDFile> alist, ExecutorService apool,
			Handler amainhandler) {
		super();
		list = alist;
		app=aapp;
		act=aact;
		mContext = amContext;
		pool=apool;
		linflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainhandler=amainhandler;
		db=new CDDB();
		for(int i=0;i<list.size();i++)//已在下载的文件，下载的handler指向本页
		{
			if(list.get(i).thread!=null)
			{
				list.get(i).thread.handler=handler;
			}
		}
	}

	/**
	 * Sets mainhandler to null and takes the activity from DownConfig.act. Unlike the other
	 * constructor, it does not rebind existing threads' handlers.
	 */
	public dloadingAdapter(Application _app,final List<CDFile> _list, ExecutorService _pool) {
		super();
		list = _list;
		app=_app;
		mContext = app.getApplicationContext();
		pool = _pool;
		mainhandler=null;
		act= DownConfig.act;
		db=new CDDB();
		linflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Stores the state changes made by pause and resume in onclickitem.
	 */
	CDDB db;

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/***
	 * 添加一个实例
	 * @param file
	 */
	public void add(CDFile file)
	{
		list.add(file);
		notifyDataSetChanged();
	}

	/***
	 * 根据位置删除一个实例
	 * @param position
	 */
	public void deleteone(int position) {
		// An out-of-range position is printed and ignored, and the list is refreshed either way.
		try {
			list.remove(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	/***
	 * 根据位置修改文件标题
	 * @param position
	 * @param filename
	 */
	public void rename(int position, String filename) {
		// An out-of-range position, including -1 from indexOfFile, is printed and ignored before
		// the refresh.
		try {
			list.get(position).fileName = filename;
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever a row above is removed.
		return position;
	}

	/***
	 * 开始一个下载任务
	 * @param fileUrl 文件地址
	 */
	public void StartNewDownLoad(String fileUrl)
	{
		// The thread is given this adapter's handler. Its dfile supplies the first values, which
		// are copied field by field into a separate CDFile row. The row reaches the thread only
		// through ftemp.thread.
		DLoadThread d=new DLoadThread(DownConfig.savePath, fileUrl, mContext,handler, pool,app);
		CDFile ftemp=new CDFile();
		ftemp.thread=d;
		ftemp.downsize=d.dfile.downsize;
		ftemp.fileid=d.dfile.fileid;
		ftemp.fileName=d.dfile.fileName;
		ftemp.fileUrl=d.dfile.fileUrl;
		ftemp.SavePath=d.dfile.SavePath;
		ftemp.speed=d.dfile.speed;
		ftemp.state=d.dfile.state;
		ftemp.totalsize=d.dfile.totalsize;
		list.add(ftemp);
		notifyDataSetChanged();

		// The first notification passes the raw URL with totalsize 1, downsize 0, speed 0 and
		// isDelete false.
		Log.v("startNotifyService", " start  download:---------" + DownConfig.savePath +"     fileUrl:" + fileUrl);
		//启动通知栏服务
		startNotifyService(fileUrl,1,0,0,false);
	}

	/***
	 * 重新下载文件
	 * @param fileUrl
	 */
	public void reDownLoadFile(String fileUrl)
	{
		// Removes any downloaded-list record for this URL first, then adds a row the same way
		// StartNewDownLoad does, but without a notification.
		CDManager ado=new CDManager();
		ado.deleteDownLoadedFile(app,fileUrl, mContext);//删除已经下载列表中的数据
		DLoadThread d=new DLoadThread(DownConfig.savePath, fileUrl, mContext,handler, pool,app);
		CDFile ftemp=new CDFile();
		ftemp.thread=d;
		ftemp.downsize=d.dfile.downsize;
		ftemp.fileid=d.dfile.fileid;
		ftemp.fileName=d.dfile.fileName;
		ftemp.fileUrl=d.dfile.fileUrl;
		ftemp.SavePath=d.dfile.SavePath;
		ftemp.speed=d.dfile.speed;
		ftemp.state=d.dfile.state;
		ftemp.totalsize=d.dfile.totalsize;
		list.add(ftemp);
		notifyDataSetChanged();
	}


	/**
	 * Caches one row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class Holder //自定义list相应的结构和UI类型绑定
	{
		public LinearLayout layout;
		public ImageView mlogo;
		public TextView mtitle;
		public TextView msize;
		public TextView speed;
		public Button btn;
		public ProgressBar pbar;
		public ProgressBar pbarno;
		public View vline;
		public View oplayout;
		public View delete;
		public View detail;
		public View rename;

	}
	/**
	 * Reuses convertView and its Holder when one is given, then rebinds every child view from the
	 * row at position, including click listeners.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Holder h;
		if (convertView == null) {
			h = new Holder();
			convertView = linflater.inflate(R.layout.down_downing_list, null);
			h.layout = (LinearLayout) convertView.findViewById(R.id.downloadingone);
			h.mlogo = (ImageView) convertView.findViewById(R.id.app_logo);
			h.mtitle = (TextView) convertView.findViewById(R.id.downloadingtitle);
			h.pbar = (ProgressBar)convertView.findViewById(R.id.dengdai_begain);
			h.pbarno= (ProgressBar)convertView.findViewById(R.id.dengdai_begain_1);
			h.btn = (Button) convertView.findViewById(R.id.jixu);
			h.msize = (TextView) convertView.findViewById(R.id.down_size);
			h.vline = (View) convertView.findViewById(R.id.lineing);
			h.speed = (TextView)convertView.findViewById(R.id.down_speed);

			h.oplayout = convertView.findViewById(R.id.download_ing_op_layout);
			h.delete = convertView.findViewById(R.id.delete_text);
			h.detail = convertView.findViewById(R.id.detail_text);
			h.rename = convertView.findViewById(R.id.rename_text_id);

			convertView.setTag(h);

		} else {
			h = (Holder) convertView.getTag();

		}
		final CDFile f = list.get(position);
		final int aposition=position;
		if (f != null)
		{
			final LinearLayout layout = h.layout;
			final ImageView mlogo = h.mlogo;
			final TextView  mtitle = h.mtitle;
			final ProgressBar pbar=h.pbar;
			final ProgressBar pbarno=h.pbarno;
			final TextView msize=h.msize;
			final Button btn=h.btn;

			// 显示名称和图标
			if(list.get(position).fileName.length()>20)mtitle.setText(CUtils.left(list.get(position).fileName,20));
			else mtitle.setText(list.get(position).fileName);
			// The icon resource is chosen by CUtils.getIconUrl from the file name. Names longer
			// than 20 characters were cut by CUtils.left just above.
			mlogo.setImageDrawable(mContext.getResources().getDrawable(CUtils.getIconUrl(list.get(position).fileName)));
			// 最后一项不显示分隔线
			if (position == (list.size() - 1))h.vline.setVisibility(View.GONE);
			else h.vline.setVisibility(View.VISIBLE);
			// The size text is "total/downloaded", formatted by CUtils.getShowSize.
			long speed=list.get(position).speed;
			if(speed>0)
				msize.setText(CUtils.getShowSize(list.get(position).totalsize)+"/"+CUtils.getShowSize(list.get(position).downsize));
			else
				msize.setText(CUtils.getShowSize(list.get(position).totalsize)+"/"+CUtils.getShowSize(list.get(position).downsize));

			// The operation panel is collapsed on every bind, so a recycled view never shows
			// another row's open panel.
			h.oplayout.setVisibility(View.GONE);
			if(f.state==1)//正在下载
			{
				h.pbar.setVisibility(View.VISIBLE);
				btn.setText("暂停");
				Drawable dstop=mContext.getResources().getDrawable(R.drawable.download_downing);
				dstop.setBounds(0,0,dstop.getMinimumWidth(),dstop.getMinimumHeight());
				btn.setCompoundDrawables(dstop,null,null,null);
				pbar.setMax(100);
				int progress = 0;
				// 100 * downsize is computed in long before the division. For example, downsize
				// 750 and totalsize 1000 give 75. A totalsize of 0 leaves 0, and a downsize above
				// totalsize is clamped to 100.
				if (list.get(position).totalsize > 0 ) {
					progress =(int) ((100 *  list.get(position).downsize) / list.get(position).totalsize);
				}
				if(progress > 100)
					progress = 100;
				pbar.setProgress(progress);

				h.speed.setVisibility(View.VISIBLE);
				h.speed.setText(CUtils.getShowSize(list.get(position).speed)+"/S");
			}
			else
			{
				// Any state other than 1 is drawn as paused: the button says resume, the speed is
				// hidden, and the bar still shows the percentage.
				h.pbar.setVisibility(View.VISIBLE);
				btn.setText("继续");
				Drawable dstop=mContext.getResources().getDrawable(R.drawable.download_zanting);
				h.speed.setVisibility(View.GONE);
				dstop.setBounds(0,0,dstop.getMinimumWidth(),dstop.getMinimumHeight());
				btn.setCompoundDrawables(dstop,null,null,null);

				int progress = 0;
				if (list.get(position).totalsize > 0 ) {
					progress =(int) ((100 *  list.get(position).downsize) / list.get(position).totalsize);
				}
				if(progress > 100)
					progress = 100;
				pbar.setProgress(progress);
			}

			// Each bind replaces the listeners on the reused views, so they capture this bind's
			// position and CDFile rather than those of an earlier row.
			final int aaposition=aposition;
			convertView.findViewById(R.id.jixu).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onclickitem(f,pbar,pbarno, aaposition, btn );
				}
			});

			final Holder holder = h;
			h.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(holder.oplayout.isShown())
					{
						holder.oplayout.setVisibility(View.GONE);
					}
					else
					{
						holder.oplayout.setVisibility(View.VISIBLE);
					}
				}
			});

			h.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The fileid is read from the list at click time, using the position captured
					// at the last bind.
					dloadingAdapter.this.showDeleteDialog(dloadingAdapter.this.list.get(aaposition).fileid
							,aaposition);
				}
			});

			h.detail.setOnClickListener(new View.OnClickListener() {//查看详情

				@Override
				public void onClick(View v) {
					dloadingAdapter.this.showDetailDialog(dloadingAdapter.this.list.get(aaposition));
				}
			});

			h.rename.setOnClickListener(new View.OnClickListener() {//重命名

				@Override
				public void onClick(View v) {
					dloadingAdapter.this.showRenameDialog(
							dloadingAdapter.this.list.get(aaposition).fileid	//填充对话框数据
							,dloadingAdapter.this.list.get(aaposition).fileName
							,aaposition);
				}
			});
		}
		return convertView;

	}

	/**
	 * Chooses by f.state. State 1 pauses: the thread is stopped, its speed set to 0, the reference
	 * dropped, and state 2 is stored. Any other state resumes: a new DLoadThread with this handler
	 * is attached and state 1 is stored. Exceptions are printed, and the list is refreshed either
	 * way.
	 */
	public void onclickitem(CDFile f,ProgressBar pbar,ProgressBar pbarno,int aaposition,Button btn ){

		try {
			if( f.state==1 )//改变为暂停
			{
				pbar.setVisibility(View.VISIBLE);
				list.get(aaposition).state=2;
				btn.setText("继续");
				Drawable dstop=mContext.getResources().getDrawable(R.drawable.download_zanting);
				dstop.setBounds(0,0,dstop.getMinimumWidth(),dstop.getMinimumHeight());
				btn.setCompoundDrawables(dstop,null,null,null);
				if(list.get(aaposition).thread!=null)
				{
					Log.d("lx","成功停止");
					list.get(aaposition).thread.stopdownload();
					list.get(aaposition).thread.downSpeed=0;
					list.get(aaposition).thread=null;
				}
				else
					Log.d("lx","线程停止失败");
				db.updateDownLoadfileState(app,list.get(aaposition).fileid,2);
			}
			else//开始下载
			{
				Log.d("lx","开始下载...");
				btn.setText("暂停");
				pbar.setVisibility(View.VISIBLE);
				list.get(aaposition).state=1;
				Drawable dstop=mContext.getResources().getDrawable(R.drawable.download_downing);
				dstop.setBounds(0,0,dstop.getMinimumWidth(),dstop.getMinimumHeight());
				btn.setCompoundDrawables(dstop,null,null,null);
				// A fresh thread is needed because pausing set the row's thread to null.
				DLoadThread d=new DLoadThread(DownConfig.savePath, list.get(aaposition).fileUrl, mContext, handler,pool,app);
				list.get(aaposition).thread=d;
				db.updateDownLoadfileState(app,list.get(aaposition).fileid,1);
			}
		} catch( Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();

	}

	/**
	 * Shows name, save path, URL and totalsize. The size is a plain byte count from Long.toString,
	 * not the getShowSize format used in the list.
	 */
	public void showDetailDialog(CDFile file)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View myLoginView = layoutInflater.inflate(R.layout.point_detail, null);
		final Dialog dialog = new Dialog(mContext, R.style.dialog);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(myLoginView, params);
		dialog.setCancelable(true);
		// Re-applies the window's current width and height after the content view has been added.
		int wighth = dialog.getWindow().getAttributes().width;
		int height = dialog.getWindow().getAttributes().height;
		dialog.getWindow().setLayout(wighth, height);

		TextView tvfilename = (TextView) myLoginView.findViewById(R.id.filename);
		tvfilename.setText(file.fileName);

		TextView tvfilepath = (TextView) myLoginView.findViewById(R.id.filepath);
		tvfilepath.setText(file.SavePath);

		View v = myLoginView.findViewById(R.id.ace_white_dialog_positive_btn);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

		});

		TextView tvfilesize = (TextView) myLoginView.findViewById(R.id.filesize);
		tvfilesize.setText(Long.toString(file.totalsize));

		TextView tvfileurl = (TextView) myLoginView.findViewById(R.id.fileurl);
		tvfileurl.setText(file.fileUrl);

		dialog.show();
	}

	/**
	 * The OK button rejects a name that is empty or unchanged. Otherwise CDManager renames the
	 * stored file and the row is updated. The row is looked up by fileid at that moment, not by
	 * aposition.
	 */
	public void showRenameDialog(int afileid,String afilename,int aposition)
	{
		final int fileid = afileid;
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View myLoginView = layoutInflater.inflate(R.layout.point_rename, null);
		final String filename = afilename;
		final Dialog dialog = new Dialog(mContext, R.style.dialog);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(myLoginView, params);
		dialog.setCancelable(true);
		int wighth = dialog.getWindow().getAttributes().width;
		int height = dialog.getWindow().getAttributes().height;
		dialog.getWindow().setLayout(wighth, height);

		final EditText mEditText = (EditText) myLoginView.findViewById(R.id.edit_title);
		Button btnok=(Button)myLoginView.findViewById(R.id.btn_renameok);
		Button btncancel=(Button)myLoginView.findViewById(R.id.btn_renamecancel);
		mEditText.setText(filename);
		mEditText.requestFocus();

		btnok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CDManager ado=new CDManager();
				String newfileName=mEditText.getText().toString();
				if(filename.equals(newfileName))
					Toast.makeText(dloadingAdapter.this.mContext, "请输入新名称", 100).show();
				else if(newfileName==null||newfileName.isEmpty())
					Toast.makeText(dloadingAdapter.this.mContext, "请输入新名称", 100).show();
				else
				{
					ado.RenameFile(app,mContext,fileid,newfileName);
					dialog.dismiss();
					// indexOfFile returns -1 if the row has left the list meanwhile; rename then
					// catches the failed list access.
					rename(indexOfFile(fileid), newfileName);
				}
			}
		});

		btncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	//重新下载文件对话框
	public void showRedownloadDialog(int afileid,int aposition)
	{
		// On OK, the in-progress record is deleted and its row removed. reDownLoadFile then starts
		// the same URL as a new row at the end of the list. The URL is read before deleteone so it
		// is not lost.
		final int fileid = afileid;
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View myLoginView = layoutInflater.inflate(R.layout.point_no_memory, null);
		final Dialog dialog = new Dialog(mContext, R.style.dialog);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(myLoginView, params);
		dialog.setCancelable(true);
		int wighth = dialog.getWindow().getAttributes().width;
		int height = dialog.getWindow().getAttributes().height;
		dialog.getWindow().setLayout(wighth, height);

		TextView mTextViewtext = (TextView) myLoginView.findViewById(R.id.point_03);
		Button btnok=(Button)myLoginView.findViewById(R.id.clean);
		Button btncancel=(Button)myLoginView.findViewById(R.id.no);

		if(btnok!=null)
			btnok.setText("重新下载");
		if(btncancel!=null)
			btncancel.setText("取消");
		if(btncancel!=null)
			mTextViewtext.setText("您确定要删除该任务，重新下载此文件吗？");

		btnok.setOnClickListener(new View.OnClickListener() {//删除任务并重新下载

			@Override
			public void onClick(View v) {
				CDManager ado=new CDManager();
				ado.deleteDownLoadingFile(app,fileid, mContext);
				dialog.dismiss();
				// The row is found by fileid at click time, because rows may have moved since the
				// dialog opened.
				int idx = indexOfFile(fileid);
				String fileUrl = list.get(idx).fileUrl;
				deleteone(idx);
				//开始重新下载文件
				reDownLoadFile(fileUrl);
				if(act!=null)
				{
					act.ShowDowndedlist(true);
				}
			}
		});

		btncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Stops the matching thread before deletion so it stops reporting to the handler. The row is
	 * found again by fileid in onOver because DeleteTask finishes later, and in the meantime the
	 * handler may have removed or shifted rows. onOver then updates the activity's count and sends
	 * an isDelete notification.
	 */
	public void showDeleteDialog(int afileid,int aposition)
	{
		final int fileid = afileid;
		final int position = aposition;
		final DialogBox box = new DialogBox(act, act.getString(R.string.are_you_sure));
		box.setListener(new DialogBox.OnDialogBoxButtonClick() {

			@Override
			public void onOk() {
				int idx = indexOfFile(fileid);
				if (idx >= 0 && list.get(idx).thread != null) list.get(idx).thread.stopdownload();
				Msg.showdialog(act, "正在删除任务...");
				new DeleteTask(act, fileid,position).setListener(new DeleteTaskListener() {
					public void onOver() {
						try {
							int idx = indexOfFile(fileid);
							CDFile file = idx >= 0 ? list.get(idx) : null;
							if (idx >= 0) deleteone(idx);
							if(act!=null)act.updatecountView();
							Msg.hideDialog();
							Msg.show(mContext, "删除成功");
							if (file != null) startNotifyService(file, 0,0,0,true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).exec();
				box.dialogMiss();
			}

			@Override
			public void onCancel() {
				box.dialogMiss();
			}
		});
	}

	/**
	 * Shortcut for progress updates; always sends isDelete false.
	 */
	void startNotifyService(CDFile file ,long totalsize, long downsizze, long speed) {
		startNotifyService(file,totalsize,downsizze,speed,false);
	}

	/**
	 * Linear scan that returns the first row with this fileid, or -1 if there is none.
	 */
	private int indexOfFile(int fileid) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).fileid == fileid) return i;
		}
		return -1;
	}

	/**
	 * NotificationService receives the downloaded size under the extra key "upsize", alongside the
	 * file's URL, name, totalsize and speed.
	 */
	void startNotifyService(CDFile file ,long totalsize, long downsizze, long speed,boolean isDelete) {
		Log.v("NotificationService", "0 isDelete:"+isDelete+"    file.fileUrl:"+file.fileUrl);
		Intent progressIntent = new Intent(app, NotificationService.class);
		progressIntent.putExtra("isDelete",isDelete);
		progressIntent.putExtra("fileUrl",file.fileUrl);
		progressIntent.putExtra("fileName",file.fileName);
		progressIntent.putExtra("totalsize",totalsize);
		progressIntent.putExtra("upsize",downsizze);
		progressIntent.putExtra("speed",speed);
		app.startService(progressIntent);
	}

	/**
	 * Used when no CDFile exists yet. The URL itself is sent as both fileUrl and fileName.
	 */
	void startNotifyService(String fileUrl ,long totalsize, long downsizze, long speed,boolean isDelete) {
		Log.v("NotificationService", "1 isDelete:"+isDelete);
		Intent progressIntent = new Intent(app, NotificationService.class);
		progressIntent.putExtra("isDelete",isDelete);
		progressIntent.putExtra("fileUrl",fileUrl);
		try {
			URLDecoder.decode(fileUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		progressIntent.putExtra("fileName",fileUrl);
		progressIntent.putExtra("totalsize",totalsize);
		progressIntent.putExtra("upsize",downsizze);
		progressIntent.putExtra("speed",speed);
		app.startService(progressIntent);
	}
}
