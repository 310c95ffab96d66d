/*
 * Adds a topic to the user's favourites in the background. The caller sets the context, the
 * topicid and title, and a listener, then runs the task. doInBackground calls
 * TopicOperate.TopicAddFav and keeps the BasePageBean in a field, and onPostExecute hands that
 * field to the listener.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solrano.common.task.Task;
import com.solrano.sjgslib.data.TopicOperate;
import com.solrano.sjgslib.pagebean.BasePageBean;

/**
 * 添加关注
 */
public class AddFavTask extends Task {
	
	private Context context;
	private int topicid = 0;
	private String title = "";
	private BasePageBean result;
	private SetBaseTask.SetBaseListener listener;

	public AddFavTask(Activity act) {
		super(act);
		
	}	

	@Override
	protected void onPostExecute(String _result) {
		super.onPostExecute(_result);		
		// With no listener set, the response is dropped without notice.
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
		TopicOperate op=new TopicOperate(context);
		// The response is kept in a field because the String the task returns carries nothing;
		// onPostExecute reads the field instead.
		result=op.TopicAddFav(topicid, title);
		return null;
	}

	public AddFavTask setContext(Context _context){
		context=_context;
		return this;
	}	
	public AddFavTask setParams(int _topicid,String _title){
		topicid=_topicid;
		title=_title;
		return this;
	}
	/**
	 * 设置监听器
	 * @param _listener
	 * @return
	 */
	public AddFavTask setListener(SetBaseTask.SetBaseListener _listener){
		listener=_listener;
		return this;
	}
public interface AddFavListener{
	public void onOver(BasePageBean result);
}
}
