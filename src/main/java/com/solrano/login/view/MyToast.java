/*
 * Shows a short toast with the given text; does nothing for a null context.
 */
package com.solrano.login.view;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
	public static void showToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
