/*
 * Runs work supplied by an OnTaskListener as an AsyncTask. onTaskStart runs before the background
 * step, onTaskDo runs on the background thread, and onTaskOver runs afterwards. Without a listener
 * the task does nothing.
 */
package com.solrano.sjbj.task;

import android.os.AsyncTask;

/**
 * 通用的任务类
 * 它的任务定义在了AsyncTask的不同方法中
 * 需要实现OnTaskListener接口，在onTaskDo()中做任务
 */
public class CommonTask extends AsyncTask<Void, Void, String[]>{
	private OnTaskListener listener;	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(listener!=null){
			listener.onTaskStart();
		}
	}

	@Override
	protected void onPostExecute(String[] result) {
		if(listener!=null){
			// onTaskOver always receives null, since no result is produced.
			listener.onTaskOver(null);
		}
		super.onPostExecute(result);
	}

	@Override
	protected String[] doInBackground(Void... params) {
		if(listener!=null){
			listener.onTaskDo();
		}
		return null;
	}	
	
	public CommonTask setListener(OnTaskListener _listener){
		listener=_listener;
		return this;
	}
}
