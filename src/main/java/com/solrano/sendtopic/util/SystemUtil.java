/*
 * Small device helpers: a temporary folder under the app cache, the label and icon of an apk file
 * that is not installed, dp-to-pixel conversion and hiding the soft keyboard. No call depends on
 * another or keeps state.
 */
package com.solrano.sendtopic.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solrano.sendtopic.bean.ApkInfo;

import java.io.File;

/** Device helpers of the post-writing library. */
public class SystemUtil {

	/** A folder for temporary files (compressed pictures), created if missing. */
	public static String getTmpFilePath(Context context) {
		// The external cache is preferred, and when getExternalCacheDir returns null (external
		// storage unavailable) the internal cache is used.
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		File dir = new File(base, "tmp");
		// mkdirs returns false when the folder already exists, and the path is returned either
		// way.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** The label and icon of an apk file that is not installed, or null if it cannot be read. */
	public static ApkInfo getUninstallAPKIcon(Context context, String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageArchiveInfo(apkPath, 0);
			if (pi == null || pi.applicationInfo == null) {
				return null;
			}
			ApplicationInfo ai = pi.applicationInfo;
			// Pointing both source dirs at the archive lets the package manager load the label and
			// icon resources from the file itself.
			ai.sourceDir = apkPath;
			ai.publicSourceDir = apkPath;
			ApkInfo info = new ApkInfo();
			info.appName = String.valueOf(pm.getApplicationLabel(ai));
			info.icon = pm.getApplicationIcon(ai);
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// The added 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so
		// 5.
		return (int) (dip * scale + 0.5f);
	}

	public static void hideInputMethod(Activity act) {
		try {
			View v = act.getCurrentFocus();
			// With no focused view, the decor view's window token is used so the keyboard can
			// still be hidden.
			if (v == null) {
				v = act.getWindow().getDecorView();
			}
			InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
