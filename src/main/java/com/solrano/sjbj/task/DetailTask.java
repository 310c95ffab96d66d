/*
 * Fetches a topic's detail page in the background with TopicOperate.GetTopicDetail and hands the
 * TopicDetailPageBean to a DetailLoadListener. The caller sets the context, topicid and listener
 * before running. A topicid of zero or less skips the fetch, and the listener then gets null.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solrano.common.task.Task;
import com.solrano.sjgslib.data.TopicOperate;
import com.solrano.sjgslib.pagebean.TopicDetailPageBean;

import java.util.Random;

public class DetailTask extends Task {
	private Context context;
	private int topicid;
	private TopicDetailPageBean result;
	private DetailLoadListener listener;

	public DetailTask(Activity act) {
		super(act);
		// Each DetailTask takes a random value for the inherited mTaskType, so two instances
		// almost never share one.
		mTaskType=new Random().nextInt();
	}

	public DetailTask setTopicid(int _topicid) {
		topicid = _topicid;
		return this;
	}

	public DetailTask setContext(Context _context) {
		context = _context;
		return this;
	}

	@Override
	protected void onPostExecute(String _result) {
		super.onPostExecute(_result);
		if (listener != null) {
			Log.v("HXYTASK", "onPostExecute" + result);
			listener.onOver(result);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		// This guard is why an unset topicid, which defaults to 0, results in a null delivery.
		if(topicid>0){
			TopicOperate ado = new TopicOperate(context);
			result = ado.GetTopicDetail(topicid, true);
		}
		return null;
	}

	/**
	 * 设置监听器
	 * 
	 * @param _listener
	 * @return
	 */
	public DetailTask setListener(DetailLoadListener _listener) {
		listener = _listener;
		return this;
	}

	public interface DetailLoadListener {
		public void onOver(TopicDetailPageBean result);
	}
}
