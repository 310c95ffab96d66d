package com.solrano.common.task;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Base of the background tasks: doInBackground on a pool thread, onPostExecute on the UI thread.
 */
public abstract class Task extends AsyncTask<String, Void, String> {

	protected int mTaskType;

	public Task(Activity act) {
		mTaskType = getClass().getName().hashCode();
	}

	public void exec() {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
