/*
 * Static, stateless helpers for the download screens: reading an APK's icon, formatting byte
 * counts, mapping file names to MIME types and drawable ids, cutting text to a display width, and
 * converting dp to pixels.
 */
package com.solrano.lexundownmanager.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.solrano.lexundownmanager.R;

public class CUtils {

	/**
	 * 获得APK文件的LOGO图片
	 * 
	 * @param context
	 * @param apkPath
	 * @return
	 */
	public static Drawable getApkIcon(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		// getPackageArchiveInfo returns null when the path is not a readable package, and the
		// method then returns null. Pointing sourceDir and publicSourceDir at the archive lets
		// loadIcon read resources from an uninstalled APK.
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			appInfo.sourceDir = apkPath;
			appInfo.publicSourceDir = apkPath;
			try {
				return appInfo.loadIcon(pm);
			} catch (OutOfMemoryError e) {
				Log.e("ApkIconLoader", e.toString());
			}
		}
		return null;
	}

	/**
	 * 显示文件大小
	 * 
	 * @param aLenth
	 * @return
	 */
	public static String getShowSize(long aLenth) {
		float fLenth = aLenth;
		String filesize = "";
		// The thresholds are 1 KiB, 1 MiB and 1 GiB. Below 1024 the raw float is returned with no
		// unit, for example "512.0". Above it the value is rounded to two decimals by scaling by
		// 100, rounding and dividing back: 1536 gives 1.5 → 150 → "1.5K".
		if (fLenth < 1024) {
			filesize = Float.toString(fLenth);
		} else {
			if (fLenth < 1048576) {
				filesize = Float.toString(Math.round(fLenth / 1024f * 100f) / 100f)
						+ "K";
			} else {
				if (fLenth < 1073741824) {
					filesize = Float.toString(Math.round(fLenth / 1024f / 1024f
							* 100f) / 100f)
							+ "M";
				} else {
					filesize = Float.toString(Math.round(fLenth / 1024f / 1024f
							/ 1024f * 100f) / 100f)
							+ "G";
				}
			}
		}
		return filesize;
	}

	/**
	 * Only the lowercased suffix is compared. Null input and unlisted extensions such as .png both
	 * yield null.
	 */
	public static String getType(String url) {
		if (url == null) {
			return null;
		}

		url = url.toLowerCase();

		if (url.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (url.endsWith(".jpg") || url.endsWith(".jpeg")
				|| url.endsWith(".bmp")) {
			return "image/*";
		} else if (url.endsWith(".mp3") || url.endsWith(".wma")) {
			return "audio/*";
		} else if (url.endsWith(".mp4") || url.endsWith(".3gp")) {
			return "video/*";
		} else {
			return null;
		}
	}

	/**
	 * A null name would throw in toLowerCase. Image, archive and document checks include the dot,
	 * but audio and video checks compare bare suffixes. The first branch that matches wins, so
	 * audio is tested before video.
	 */
	public static int getIconUrl(String name) {
		name = name.toLowerCase();
		if (name.endsWith(".apk")) {
			return R.drawable.download_apk;
		} else if (name.endsWith(".jpg") || name.endsWith(".jpeg")
				|| name.endsWith(".bmp") || name.endsWith(".png")) {
			return R.drawable.download_img;
		} else if (name.endsWith("mp3") || name.endsWith("wav")
				|| name.endsWith("wma") || name.endsWith("ape")
				|| name.endsWith("acc") || name.endsWith("midi")
				|| name.endsWith("flac")) {
			return R.drawable.download_mp3;
		} else if (name.endsWith("mp4") || name.endsWith("3gp")
				|| name.endsWith("rmvb") || name.endsWith("flv")
				|| name.endsWith("mkv") || name.endsWith("avi")
				|| name.endsWith("mpeg") || name.endsWith("wmv")
				|| name.endsWith("rm")) {
			return R.drawable.download_vedio;
		} else if (name.endsWith(".zip") || name.endsWith(".rar")) {
			return R.drawable.download_zip;
		} else if(name.endsWith(".txt") || name.endsWith(".doc")){
			return R.drawable.download_docfile;
		}else {
			return R.drawable.download_other;
		}

	}


	// 按显示宽度截取字符串，非Latin-1字符计为2，超出时以"..."结尾
	public static String left(String s, int maxlen){
		int len;
		char[] locs=(char[])s.toCharArray();
		int curlen=0;
		int i=0;
		len=locs.length;
		// Widths are summed (2 for chars above 255, 1 otherwise) until the total first exceeds
		// maxlen, and len records that prefix length. Example: maxlen 5 and "ab中文c" stop at 文 with
		// width 6 and len 4.
		for(i=0;i<locs.length;i++){
			if(locs[i]>255){
				curlen=curlen+2;
			}else{
				curlen=curlen+1;
			}
			if(curlen>maxlen){
				len=i+1;
				break;
			}

		}
		if(curlen>maxlen){
			String tmps=s.substring(0,len);
			int minus=maxlen-3;
			// Characters are dropped from the end until the width fits maxlen-3, which leaves room
			// for the dots. In the example, removing 文 gives width 4 and removing 中 gives width 2
			// ≤ 2, so the result is "ab...".
			for(i=tmps.length()-1;i>=0;i--){
				if(locs[i]>255){
					curlen=curlen-2;
				}else{
					curlen=curlen-1;
				}
				if(curlen<=minus){
					tmps=tmps.substring(0, i);
					return tmps+"...";
				}

			}
			// This line is reached only when maxlen is below 3, because then no prefix, not even
			// the empty one, fits in maxlen-3.
			return "...";
		}else{
			return s;
		}
	}
	/**
	 * Adding 0.5 before truncating rounds positive results to the nearest pixel: 3dp at density
	 * 1.5 gives 4.5 + 0.5 → 5.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
}
