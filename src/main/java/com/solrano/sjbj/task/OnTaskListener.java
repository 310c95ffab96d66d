package com.solrano.sjbj.task;

/**
 * Callbacks that CommonTask drives in order: onTaskStart, then onTaskDo off the main thread, then
 * onTaskOver.
 */
public interface OnTaskListener {
	/**
	 * 在后台线程中执行的内容
	 */
	public void onTaskDo();
	/**
	 * 开始执行任务
	 */
	public void onTaskStart();
	public void onTaskOver(Object result);
}
