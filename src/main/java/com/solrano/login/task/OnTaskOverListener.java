/*
 * Callback pair: one call when a task begins, one with its result.
 */
package com.solrano.login.task;

public interface OnTaskOverListener {
	public void onTaskStart();

	public void onTaskOver(Object val);
}
