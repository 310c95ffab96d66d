/*
 * Fetches one page of a list through ZtOperate.GetZtList on the background step of the Task
 * superclass and hands it to a listener on the post-execute step. Callers chain the setters first:
 * context and forumid must be set before the task runs, because the background step builds
 * ZtOperate from context and skips the request while forumid is not positive. The page travels
 * through the result field rather than the returned string. The post step copies the page's total
 * back into the task and stamps pagesize onto the page.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solrano.common.task.Task;
import com.solrano.sjgslib.data.ZtOperate;
import com.solrano.sjgslib.pagebean.ZtListPageBean;

/**
 * 网络任务
 * 
 */
public class ZtTask extends Task {

	private ZtLoadListener listener;
	private Context context;
	private int pid = 0;// 上一页
	private int forumid = 0;// 版块ID
	private int userid = 0;// 取谁的资料
	private int pageindex = 1;// 页数
	private int pagesize = 10;// 每页大小
	/**
	 * Record count from the last page, passed back into GetZtList on the next run of this same
	 * task object.
	 */
	private int total = 0;
	private ZtListPageBean result;

	public ZtTask(Activity act) {
		super(act);
	}

	@Override
	protected void onPostExecute(String _result) {
		super.onPostExecute(_result);
		// result stays null when forumid was not positive, yet the listener below is still called,
		// with null.
		if (result != null) {
			total = result.total;
			result.pagesize = pagesize;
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
		// total用来获取总的记录数
		ZtOperate zt = new ZtOperate(context);
		if (forumid > 0) {
			result = zt.GetZtList(pid, forumid, pageindex, pagesize, total);
		}
		// The string result is unused; onPostExecute reads the page from the result field.
		return null;
	}

	public ZtTask setPage(int _page) {
		this.pageindex = _page;
		return this;
	}

	public ZtTask setPagesize(int _pagesize) {
		this.pagesize = _pagesize;
		return this;
	}

	public ZtTask setContext(Context _context) {
		this.context = _context;
		return this;
	}

	public ZtTask setForumid(int _forumid) {
		this.forumid = _forumid;
		return this;
	}

	public ZtTask setListener(ZtLoadListener _listener) {
		this.listener = _listener;
		return this;
	}

	public interface ZtLoadListener {
		public void onOver(ZtListPageBean pageBean);
	}

}
