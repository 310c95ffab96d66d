/*
 * Uploads a saved error log in the background. doInBackground looks for solrano_error.log in the
 * error-message save path and, if the file exists, posts its absolute path through ErrorAdo.post.
 * onPostExecute then passes the BaseJsonBean response and that path to the listener, so the caller
 * knows which file was sent. When the file is missing, both values stay null.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.solrano.common.task.Task;
import com.solrano.frame.reporterror.ErrorAdo;
import com.solrano.lexunframemessageback.bean.BaseJsonBean;
import com.solrano.sjbj.util.SystemUtil;

import java.io.File;

/**
 * 提交错误信息
 */
public class ErrormsgTask extends Task {
	
	private Context context;
	private Application app;
	private BaseJsonBean result;
	private OnPostErrorMessageOverListener listener;

	private String ErrorFileName="solrano_error.log";
	private String filepath;
	

	public ErrormsgTask(Activity act) {
		super(act);
	}	

	@Override
	protected void onPostExecute(String _result) {
		super.onPostExecute(_result);		
		if(listener!=null){		
			Log.v("HXYTASK", "onPostExecute"+result);
			listener.onOver(result,filepath);
		}		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		// Only the file named solrano_error.log in the error-message path is posted.
		File file = new File(SystemUtil.errorMessageSavePath(context), ErrorFileName);
		if(file.exists()){
			// filepath is set only when the file exists, which is how the listener tells an upload
			// from no file.
			filepath=file.getAbsolutePath();
			// The path is sent as a one-element array, with null as the second argument.
			result=ErrorAdo.post(new String[]{filepath},null);
		}
		return null;
	}	
		
	
	/**
	 * 设置监听器
	 * @param _listener
	 * @return
	 */
	public ErrormsgTask setListener(OnPostErrorMessageOverListener _listener){
		listener=_listener;
		return this;
	}
	public ErrormsgTask setApp(Application _app){
		app=_app;
		return this;
	}
	/**
	 * The context is needed by SystemUtil.errorMessageSavePath, so it must be set before the task
	 * runs.
	 */
	public ErrormsgTask setContext(Context _context){
		context=_context;
		return this;
	}
	
	public interface OnPostErrorMessageOverListener{
		public void onOver(BaseJsonBean result,String filepath);
	}
	
}
