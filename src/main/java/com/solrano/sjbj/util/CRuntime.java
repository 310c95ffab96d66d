package com.solrano.sjbj.util;

import android.app.Activity;
import android.text.TextUtils;

import com.solrano.lexundownmanager.CDownload;
import com.solrano.sjbj.bean.RuntimeActInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CRuntime {

	
	private static Map<String, RuntimeActInfo> actlist = new HashMap<String, RuntimeActInfo>();

	/**
	 * 退出整个应用程序
	 */
	public static void exit(Activity act,int exitcode) {
		// Downloads are stopped and all registered activities finished before the process ends.
		CDownload.stopAllDownload();
		act.finish(); 
		close();
		//exitcode=0:正常退出，exitcode=非0：非正常退出
		System.exit(exitcode);
	}

	/**
	 * 加入activity
	 * @param classname
	 * @param act
	 */
	public static void add(String classname, Activity act) {
		// Only the first activity registered under a name is kept while it is not finishing, so
		// get returns that one even after later adds.
		RuntimeActInfo info = actlist.get(classname);
		if (info == null || info.act == null || info.act.isFinishing()) {//已经添加的情况下不再添加
			actlist.put(classname, new RuntimeActInfo(classname, act));
		}
	}

	/**
	 * 获取指定类名的Activity
	 * @param classname
	 * @return
	 */
	public static Activity get(String classname) {
		RuntimeActInfo info = actlist.get(classname);
		Activity act = null;
		if (info != null) {
			act = info.act;
		}
		return act;
	}

	/**
	 * 关闭指定ACTNAME的activity
	 * @param classname
	 */
	public static void close(String classname) {
		Set<String> setkey = actlist.keySet();
		for (String key : setkey) {
			RuntimeActInfo item = actlist.get(key);
			// A null or empty name finishes every registered activity.
			if (item != null && item.act != null
					&& (TextUtils.isEmpty(classname) || item.actname.equals(classname))) {
				try {
					item.act.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 关闭所有activity
	 */
	public static void close() {
		close(null);
	}
}
