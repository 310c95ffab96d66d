/*
 * Shows short and long toasts through one shared Toast, and opens and closes a loading dialog
 * through DialogUtil. Calls from background threads go through showTask, which posts the toast to
 * the main looper.
 */
package com.solrano.sjbj.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.solrano.lexunspecalwindow.dialog.DialogUtil;

public class Msg {
	/**
	 * One Toast is shared by all calls, so a new message replaces the one on screen instead of
	 * queueing behind it.
	 */
	private static Toast mToast;
	private static ProgressDialog dialog = null;

	public static Dialog showdialog(Activity act, String msg) {
		return DialogUtil.showmiddleLoadingDialog(act, msg);
	}

	/**
	 * Cancelability is applied only when DialogUtil returned a dialog.
	 */
	public static Dialog showdialog(Activity act, String msg, boolean cancel) {
		Dialog d = DialogUtil.showmiddleLoadingDialog(act, msg);
		if (d != null) {
			d.setCancelable(cancel);
		}
		return d;
	}

	public static void hideDialog() {
		DialogUtil.hideLoadingDialog();
	}

	/**
	 * 任务线程弹出消息
	 * 
	 * @param context
	 * @param content
	 */
	public static void showTask(final Context context, final String content) {
		// The work is posted to the main looper, so this is the variant to call from worker
		// threads.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				showToast(context, content, Toast.LENGTH_SHORT);
			}
		});
	}

	public static void showTask(Context context, int resId) {
		String content = context.getString(resId);
		showTask(context, content);
	}

	/**
	 * Show short toast message.
	 * 
	 * @param context
	 * @param content
	 */
	public static void show(Context context, String content) {
		showToast(context, content, Toast.LENGTH_SHORT);
	}

	/**
	 * Show short toast message.
	 * 
	 * @param context
	 * @param resId
	 */
	public static void show(Context context, int resId) {
		String content = context.getString(resId);
		showToast(context, content, Toast.LENGTH_SHORT);
	}

	/**
	 * Show long toast message.
	 * 
	 * @param context
	 * @param content
	 */
	public static void showLong(Context context, String content) {
		showToast(context, content, Toast.LENGTH_LONG);
	}

	/**
	 * The Toast is built with the first context passed. Later calls only change its text and
	 * duration before showing it again.
	 */
	private static void showToast(Context context, String content, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context, content, duration);
		} else {
			mToast.setText(content);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

}
