/*
 * Static user-feedback helpers built around one shared indeterminate ProgressDialog, tied to the
 * activity that opened it, and one reused Toast. showTask posts to the main looper, so worker
 * threads can call it, while show and showLong use the caller's thread directly.
 */
package com.solrano.lexundownmanager.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Msg {
	private static ProgressDialog dialog = null;
	private static Activity activity = null;

	public static Dialog showdialog(Activity act, String msg) {
		return showdialog(act, msg, true);
	}

	public static Dialog showdialog(Activity act, String msg,
			boolean Cancelable) {
		// The old dialog is dismissed only when the new activity is usable. Otherwise nothing new
		// is shown, and the previous reference, possibly null, is returned.
		if (dialog != null && act != null && !act.isFinishing()) {// 如果已经有一个弹出框，且新的activity可用，则先dismiss旧的
			dialog.dismiss();
			dialog = null;
		}
		if (act != null && ! act.isFinishing()){ 
		activity = act;
		dialog = new ProgressDialog(activity);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCancelable(Cancelable);
		dialog.show();
		}
		return dialog;
	}

	public static void hideDialog() {
		if (dialog != null) {
			// If the dialog is hidden or its activity is finishing, both references are kept
			// rather than cleared.
			if (dialog.isShowing() && activity != null && !activity.isFinishing()) {
				dialog.dismiss();
				dialog = null;
				activity = null;
			}
		}
	}

	public static void showTask(final Context context,
			final String content) {
		// 在主线程中弹出提示

		Handler handle = new Handler(Looper.getMainLooper());
		handle.post(new Runnable() {
			public void run() {
				showToast(context, content, Toast.LENGTH_SHORT);
			}
		});

	}

	public static void showTask(Context context, int textId) {
		showTask(context, context.getString(textId));
	}
	public static void show(Context context,String content){
		showToast(context,content,Toast.LENGTH_SHORT);
	}
	public static void show(Context context,int resId){
		String content=context.getString(resId);
		showToast(context,content,Toast.LENGTH_SHORT);
	}
	public static void showLong(Context context,String content){
		showToast(context,content,Toast.LENGTH_LONG);
	}
	private static Toast mToast;
	/**
	 * Reusing one Toast replaces the text on screen instead of queueing a new toast. The Toast
	 * keeps whichever context was passed on the first call.
	 */
	private static void showToast(Context context,String content,int duration){
		if (mToast == null) {
			mToast = Toast.makeText(context,content, duration);
		} else {
			mToast.setText(content);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

}
