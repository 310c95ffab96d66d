/*
 * Deletes a topic in the background through TopicOperate.DelTopic and passes the BasePageBean
 * response to a DelTopicOver listener. The request is sent only when both userid and topicid are
 * positive; otherwise the listener gets null.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solrano.common.task.Task;
import com.solrano.sjgslib.data.TopicOperate;
import com.solrano.sjgslib.pagebean.BasePageBean;

/**
 * 删除帖子
 */
public class DelTopicTask extends Task {
	private Context context;
	private int topicid;
	private int userid;	
	private BasePageBean result;
	private DelTopicOver listener;

	public DelTopicTask(Activity act) {
		super(act);
		
	}

	public DelTopicTask setContext(Context _context){
		context=_context;
		return this;
	}

	@Override
	protected void onPostExecute(String _result) {
		super.onPostExecute(_result);		
		if(listener!=null){		
			Log.v("HXYTASK", "onPostExecute"+result);
			listener.onOver(result);
		}		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {		
		TopicOperate ado=new TopicOperate(context);
		// userid only gates the call and is not sent with it. For example, setParams(0, 55) sends
		// nothing, and onOver receives null.
		if(topicid>0&&userid>0){
			result=ado.DelTopic(topicid);
		}		
		return null;
	}
	
	/**
	 * The order is userid first, then topicid.
	 */
	public DelTopicTask setParams(int _userid,int _topicid){
		userid=_userid;
		topicid=_topicid;
		return this;
	}	
	/**
	 * 设置监听器
	 * @param _listener
	 * @return
	 */
	public DelTopicTask setListener(DelTopicOver _listener){
		listener=_listener;
		return this;
	}
public interface DelTopicOver{
	public void onOver(BasePageBean result);
}
}
