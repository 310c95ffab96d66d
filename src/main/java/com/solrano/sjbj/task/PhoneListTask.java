/*
 * Searches phone models by brand ppid and keyword, one page at a time, through
 * PhoneTypeOperate.SearchPhoneType. It passes the PhoneTypeListPageBean to the listener. pageindex
 * starts at 1 and pagesize at 10. total goes with the request; it is 0 for a new task and is
 * copied from the result in onPostExecute.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solrano.common.task.Task;
import com.solrano.sjgslib.data.PhoneTypeOperate;
import com.solrano.sjgslib.pagebean.PhoneTypeListPageBean;

/**
 * 通过关键字获取型号
 */
public class PhoneListTask extends Task{	
	private Context context;
	private int ppid;
	private String searchKey;
	private int pageindex = 1;// 第几页
	private int pagesize = 10;// 每页大小
	private int total = 0;// 总信息数
	private PhoneTypeListPageBean result;
	private PhoneListListener listener;
	
	public PhoneListTask(Activity act){
		super(act);		
	}	
	public PhoneListTask setParams(int _ppid,String _searchkey){
		ppid=_ppid;
		searchKey=_searchkey;
		return this;
	}

	public PhoneListTask setContext(Context _context){
		context=_context;
		return this;
	}
	public PhoneListTask setPage(int _page){
		pageindex=_page;
		return this;
	}
	public PhoneListTask setPagesize(int _pagesize){
		pagesize=_pagesize;
		return this;
	}
	@Override
	protected void onPostExecute(String _result) {
		super.onPostExecute(_result);	
		if(result!=null){
			total=result.total;
			// pagesize is written back into the result so the listener sees the page size used for
			// this request.
			result.pagesize=pagesize;
		}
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
		PhoneTypeOperate op=new PhoneTypeOperate(context);
		// The search always runs with no input check; a null searchKey or a ppid of 0 is passed as
		// it is.
		result=op.SearchPhoneType(ppid, searchKey, pageindex, pagesize, total);
		return null;
	}
	/**
	 * 设置监听器
	 * @param _listener
	 * @return
	 */
	public PhoneListTask setListener(PhoneListListener _listener){
		listener=_listener;
		return this;
	}
	public interface PhoneListListener{
		public void onOver(PhoneTypeListPageBean result);
	}
}
