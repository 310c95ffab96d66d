/*
 * Builds one ErrorBean at construction with device and app details. On an uncaught exception it
 * adds the stack trace text, hands the bean to ErrorUtil.save and ends the process. getInstance
 * keeps a single shared instance, and the Context of the first call is the one kept.
 */
package com.solrano.sjbj;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.solrano.frame.reporterror.ErrorBean;
import com.solrano.frame.reporterror.ErrorUtil;
import com.solrano.sjbj.util.SystemUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches uncaught exceptions and saves the stack trace, with device details, as solrano_error.log
 * under SystemUtil.errorMessageSavePath. It does not rethrow or hand off to another handler.
 */
public class MessageExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Context mContext;
	private static MessageExceptionHandler mHandler;
	private ErrorBean mErrorBean = null;
	public static final String ErrorFileName = "solrano_error.log";

	private MessageExceptionHandler(Context context) {
		mContext = context;
		mErrorBean = new ErrorBean();
		
		mErrorBean.sid = 12;
		
		// 获取机器的唯一码 
		mErrorBean.imei = "";
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Each field below is replaced by an empty string when null, so the saved report never
		// holds null for these values.
		mErrorBean.imei  = tm.getDeviceId();
		if (mErrorBean.imei == null) {
			mErrorBean.imei = "";
		}

		// 获取Android系统的版本号
		mErrorBean.systemversion = Build.VERSION.RELEASE;
		if (mErrorBean.systemversion == null) {
			mErrorBean.systemversion = "";
		}

		// 获取当前应用的版本号
		mErrorBean.softversion = getVersionName(mContext);
		if (mErrorBean.softversion == null) {
			mErrorBean.softversion = "";
		}

		// 获取手机型号 
		mErrorBean.phonename = Build.MODEL;
		if (mErrorBean.phonename == null) {
			mErrorBean.phonename = "";
		}

	}

	/**
	 * Returns an empty string when the package cannot be found.
	 */
	private String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * Synchronized so concurrent first calls still create one instance; the Context of later calls
	 * is ignored.
	 */
	public synchronized static MessageExceptionHandler getInstance(
			Context context) {
		if (mHandler == null) {
			mHandler = new MessageExceptionHandler(context);
		}
		return mHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// 将错误信息写到文件中
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			
			// The same bean is reused, so each crash overwrites the error text of the one before.
			mErrorBean.error = sw.toString();

			ErrorUtil.save(SystemUtil.errorMessageSavePath(mContext), ErrorFileName, mErrorBean);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The process is killed even when saving fails, because the catch above only prints.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
