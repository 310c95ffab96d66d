package com.solrano.login.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

public class DialogUtil {
	/** A cancelable spinner dialog with msg, not yet shown (the caller returns it from onCreateDialog). */
	public static ProgressDialog showProgressDialog(Activity act, String msg) {
		ProgressDialog dialog = new ProgressDialog(act);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(msg);
		dialog.setCancelable(true);
		return dialog;
	}
}
