/*
 * Loads a forum list in one of three modes chosen by typeid, then gives the ForumListPageBean to a
 * ForumListListener. Type 1 fetches the hot forums from the server, and type 2 reads locally
 * stored visit records. Any other value searches the server by ppid and keyword. pageindex,
 * pagesize and total go with the server requests; total is 0 for a new task and is copied from the
 * result in onPostExecute.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solrano.common.task.Task;
import com.solrano.sjgslib.bean.ForumBean;
import com.solrano.sjgslib.cache.ForumAdo;
import com.solrano.sjgslib.data.ForumOperate;
import com.solrano.sjgslib.pagebean.ForumListPageBean;

import java.util.List;

/**
 * 获取论坛列表
 */
public class ForumListTask extends Task {
	private Context context;
	private int typeid = 1;// 1最热版块 2常去版块 其他搜索
	private int ppid = 0;// 品牌ppid 分类id
	private String keyword;// 搜索关键字
	private int pageindex=1;//第几页
	private int pagesize=20;//每页大小
	private int total=0;//总信息数
	private ForumListPageBean result;
	private ForumListListener listener;

	public ForumListTask(Activity act) {
		super(act);

	}

	public ForumListTask setType(int _typeid) {
		typeid = _typeid;
		return this;
	}

	public ForumListTask setPpid(int _ppid) {
		ppid = _ppid;
		return this;
	}

	public ForumListTask setKeyword(String _keyword) {
		keyword = _keyword;
		return this;
	}

	public ForumListTask setContext(Context _context){
		context=_context;
		return this;
	}
	public ForumListTask setPagesize(int _pagesize) {
		pagesize = _pagesize;
		return this;
	}
	public ForumListTask setPage(int _page) {
		pageindex = _page;
		return this;
	}

	@Override
	protected void onPostExecute(String _result) {
		super.onPostExecute(_result);	
		if(result!=null){
			// pagesize is written back into the result so the listener sees the page size that was
			// requested.
			total=result.total;
			result.pagesize=pagesize;
		}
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
		if (typeid == 1) {// 最热版块
			ForumOperate fo = new ForumOperate(context);
			// The total is forced to 50 after the fetch, so whatever total the server reports, the
			// listener sees 50.
			result = fo.Top50Forum(pageindex, pagesize, total);
			if(result!=null) result.total=50;
		} else if (typeid == 2) {// 常去版块
			// Visit records are read locally with no paging. errortype is set to 0 by hand because
			// no server response fills it in.
			List<ForumBean> list = new ForumAdo(context).getAllVisitRecord();
			result = new ForumListPageBean();
			result.list =list;
			result.errortype=0;
		} else {// 搜索
			ForumOperate fo = new ForumOperate(context);
			// keyword stays null if setKeyword was never called, and it is passed as it is.
			result = fo.SearchForum(ppid, keyword,pageindex,pagesize,total);
		}
		return null;
	}
	
	/**
	 * 设置监听器
	 * 
	 * @param _listener
	 * @return
	 */
	public ForumListTask setListener(ForumListListener _listener) {
		listener = _listener;
		return this;
	}

	public interface ForumListListener {
		public void onOver(ForumListPageBean result);
	}
}
