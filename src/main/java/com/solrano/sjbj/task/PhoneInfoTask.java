/*
 * Looks up phone model information for a user-agent string in the background through
 * PhoneTypeOperate.PhoneTypeByUa. It hands the PhoneTypeByUaPageBean to the listener. A null or
 * empty ua skips the lookup, and the listener then gets null.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solrano.common.task.Task;
import com.solrano.sjgslib.data.PhoneTypeOperate;
import com.solrano.sjgslib.pagebean.PhoneTypeByUaPageBean;

/**
 * 获取手机型号
 */
public class PhoneInfoTask extends Task{	
	private Context context;
	private int userid;
	private String ua;
	private PhoneTypeByUaPageBean result;
	private PhoneInfoListener listener;
	
	public PhoneInfoTask(Activity act){
		super(act);		
	}

	public PhoneInfoTask setContext(Context _context){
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
		// TextUtils.isEmpty is true for both null and "", so either value skips the request.
		if(!TextUtils.isEmpty(ua)){
			PhoneTypeOperate op=new PhoneTypeOperate(context);
			result=op.PhoneTypeByUa(userid, ua);
		}
		return null;
	}
	
	/**
	 * The order is userid first, then ua.
	 */
	public PhoneInfoTask setParams(int _userid,String _ua){
		ua=_ua;
		userid=_userid;
		return this;
	}
	
	/**
	 * 设置监听器
	 * @param _listener
	 * @return
	 */
	public PhoneInfoTask setListener(PhoneInfoListener _listener){
		listener=_listener;
		return this;
	}
	public interface PhoneInfoListener{
		public void onOver(PhoneTypeByUaPageBean result);
	}
}
