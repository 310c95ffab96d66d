/*
 * Gets the top hot phone brands, reading the local PhoneTypeAdo store first. If the store returns
 * nothing, it asks PhoneTypeOperate to initialize the hot brand data and reads the store again.
 * The list from the second read, which may still be null or empty, goes to the
 * HotBrandLoadListener.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solrano.common.task.Task;
import com.solrano.sjgslib.bean.PhonePPBean;
import com.solrano.sjgslib.cache.PhoneTypeAdo;
import com.solrano.sjgslib.data.PhoneTypeOperate;

import java.util.List;

/**
 * 获取热门品牌
 */
public class HotBrandTask extends Task {
	private Context context;
	private int topnum=20;//取前多少个
	private List<PhonePPBean> result;
	private HotBrandLoadListener listener;

	public HotBrandTask(Activity act) {
		super(act);
	}

	public HotBrandTask setContext(Context _context) {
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
		PhoneTypeAdo ptado=new PhoneTypeAdo(context);
		result = ptado.getHotPhonePP(topnum);
		// On the first run against an empty store, the data is initialized and then re-read; later
		// runs read the store directly with no initialization.
		if(result==null||result.size()==0){//没有数据需要加载
			PhoneTypeOperate opera=new PhoneTypeOperate(context);
			opera.InitHotPhonePP();
			result = ptado.getHotPhonePP(topnum);
		}
		return null;
	}
	/**
	 * 设置top个数
	 * @param _topnum
	 * @return
	 */
	public HotBrandTask setTopnum(int _topnum) {
		// This must be set before the task runs, since doInBackground reads topnum for both store
		// reads.
		topnum = _topnum;
		return this;
	}
	/**
	 * 设置监听器
	 * 
	 * @param _listener
	 * @return
	 */
	public HotBrandTask setListener(HotBrandLoadListener _listener) {
		listener = _listener;
		return this;
	}

	public interface HotBrandLoadListener {
		public void onOver(List<PhonePPBean> result);
	}
}
