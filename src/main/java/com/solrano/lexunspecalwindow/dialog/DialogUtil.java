package com.solrano.lexunspecalwindow.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/** One shared loading dialog in the middle of the screen. */
public class DialogUtil {
	private static Dialog loadingDialog;

	/** Closes any loading dialog and shows a new one with msg; null when act cannot show one. */
	public static Dialog showmiddleLoadingDialog(Activity act, String msg) {
		hideLoadingDialog();
		if (act == null || act.isFinishing()) {
			return null;
		}
		ProgressDialog dialog = new ProgressDialog(act);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(msg);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		try {
			dialog.show();
		} catch (Exception e) {
			return null;
		}
		loadingDialog = dialog;
		return dialog;
	}

	public static void hideLoadingDialog() {
		Dialog dialog = loadingDialog;
		loadingDialog = null;
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
