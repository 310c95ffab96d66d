/*
 * Sets up the process and holds shared static state. onCreate stores the context and instance,
 * reads the device IMEI, registers the soft id and version code with BaseGlobal and picks the
 * debug mode. It then starts the image loader and a background share-data upload. Screens read the
 * statics directly; for example, ChoosePhoneAct stores forum extras in bundles, which buildIntent
 * later copies onto intents.
 */
package com.solrano.sjbj;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solrano.common.com.Phone;
import com.solrano.common.config.BaseGlobal;
import com.solrano.common.share.ShareUtil;
import com.solrano.sjbj.util.SystemUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class BaseApplication extends Application {
	/**上下文*/
	public static Context _context;
	public static int width = 0;
	public static int height = 0;
	public static Bundle bundles = null;
	private static BaseApplication mInstance = null;
	/**软件是否需要开调试模式*/
	public static boolean DEBUG = true;
	/**是否用手机切换了板块，用于分板块版本*/
	public static boolean isChangeForum = false;
	/**切换后的标签*/
	public static int currentForumId = 0;
	/**logout值是否还用*/
	public static boolean useLoginOut = false;
	/**检测更新*/
	public static boolean CheckUpdate = true;
	/**是否点击话题列表首页数据*/
	public static boolean IsClickTopicItem = false;
	@Override
	public void onCreate() {
		super.onCreate();
		// _context is set first because getVersionCode below reads it.
		_context = this;
		mInstance = this;
		Phone.IMEI = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// A missing IMEI becomes an empty string so the equals check below cannot throw.
		if(Phone.IMEI == null){
			Phone.IMEI = "";
		}
		BaseGlobal.setSoftId("12");
		BaseGlobal.setVersion(SystemUtil.getVersionCode(_context)+"");
		if(!DEBUG && Phone.IMEI.equals("490154203237518")){
	    	DEBUG = true;
	    }
	    Log.v("HXY", "IMEI : " + Phone.IMEI + " , Debug模式  : " + DEBUG);
		// MessageExceptionHandler replaces the default uncaught exception handler only outside
		// debug mode.
		if(!DEBUG){
	    	Thread.setDefaultUncaughtExceptionHandler(MessageExceptionHandler.getInstance(getApplicationContext()));
	    }
		initImageLoader(getApplicationContext());
		uploadShareAppData();
	}
	
	public static void initImageLoader(Context context) {
		try{
			File cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
			// Cached files are named by the MD5 of the image URI in an unbounded disc cache, and
			// LIFO makes the most recently requested images load first.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(3)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.discCache(new UnlimitedDiscCache(cacheDir))
					.tasksProcessingOrder(QueueProcessingType.LIFO) //LIFO方式记载
					.build();
			ImageLoader.getInstance().init(config);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static Context getContext() {
		return _context;
	}
	public static BaseApplication getInstance() {
		return mInstance;
	}
	
	public static Intent buildIntent(Intent intent){
		// With bundles null, the intent is returned unchanged.
		if(bundles != null){
			intent.putExtras(bundles);
		}
		return intent;
	}
	
	private void uploadShareAppData() {
		// Runs on its own thread so the upload does not block application start; failures are only
		// printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ShareUtil.uploadShareData(getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
