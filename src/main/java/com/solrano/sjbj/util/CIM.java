/*
 * Loads images into ImageViews from a file cache under storePath or from the network. Call from()
 * first, since it sets the singleton, the screen bounds and storePath used by the loaders.
 * displayImage tags the view with its URL and submits a MyThread to the given pool. MyThread waits
 * on lock while loading is locked, then runs StartLoadImageTask for positions allowed by the load
 * window. StartLoadImageTask decodes the cached file, or downloads and saves it when external
 * storage exists, or else decodes straight from the network into the static keylist/bitmaplist
 * memory cache. The bitmap is posted to the UI thread.
 */
package com.solrano.sjbj.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrano.common.image.OOM_BitMapUtil;
import com.solrano.common.utils.Util;
import com.solrano.sjbj.BaseApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 图片读取类 用来管理图片读取,无论是本地读取,还是网络读取
 * 内部自己处理该图片是否已经读取过过
 */
public class CIM {

	private static String TAG = "ImageManage";
	public static String rootPath = null;// 图片本地根目录设定
	/**
	 * Most recently used key first; removeLast evicts from the tail. Both this list and bitmaplist
	 * are accessed inside synchronized(keylist).
	 */
	public static LinkedList<String> keylist = new LinkedList<String>();// 缓存的key列表
	public static Map<String, Bitmap> bitmaplist = new HashMap<String, Bitmap>();// 缓存的map列表
	public static String storePath;
	/**
	 * Stays 0 until from() reads the device size; used as decode bounds for cached files.
	 */
	public static int maxwidth = 0;// 屏幕的最大宽度
	public static int maxheight = 0;// 屏幕的最大高度

	private static BaseApplication myapp;
	private static CIM imageManager;

	/**
	 * While false, each MyThread entering run blocks on lock until UnLock calls notifyAll.
	 */
	private boolean IsAllowLoad = true;
	/**
	 * While true, any position loads regardless of the window; Lock clears it and Restore sets it
	 * again.
	 */
	private boolean IsFirstLoad = true;
	private final Object lock = new Object();
	/**
	 * Inclusive window of list positions allowed to load, default 0 to 10.
	 */
	private int StartLoadLimit = 0;
	private int StopLoadLimit = 10;

	private CIM(Context context) {

	}

	/**
	 * @category传入行为进行获取CIM
	 * @param context
	 * @return
	 */
	public static CIM from(Context context) {
		// Any exception is swallowed, so this returns null if it fails before the singleton is
		// created.
		try {
			if (maxwidth == 0 || maxheight == 0) {
				int deviceinfo[];
				deviceinfo = SystemUtil.getDeviceInfo(context);
				maxwidth = deviceinfo[0];
				maxheight = deviceinfo[1];
			}
			if (myapp == null) {
				myapp = (BaseApplication) context.getApplicationContext();
			}
			if (imageManager == null) {
				imageManager = new CIM(myapp);
			}

			if (TextUtils.isEmpty(storePath)) {
				storePath = SystemUtil.getImageCachePath(context)
						.getAbsolutePath();
			}
			// The cache directory is recreated on every call if it was deleted.
			File f = new File(storePath);
			if (!f.exists()) {
				f.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageManager;
	}

	/**
	 * 设置图片限制
	 * 
	 * @param startLoadLimit
	 * @param stopLoadLimit
	 */
	public void SetLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// An inverted range is ignored and the previous window kept.
		if (startLoadLimit <= stopLoadLimit) {
			StartLoadLimit = startLoadLimit;
			StopLoadLimit = stopLoadLimit;
		}

	}

	public void Lock() {
		Log.v(TAG, "Lock -- ");
		IsAllowLoad = false;
		IsFirstLoad = false;
	}

	public void Restore() {
		IsAllowLoad = true;
		IsFirstLoad = true;
	}

	/**
	 * Window is the visible range widened by 30 each side and clamped: visible 40..50 with 60
	 * items gives 10..59. With an empty adapter the end becomes -1, so SetLoadLimit keeps the old
	 * window.
	 */
	public void UnLock(ListView listview) {
		IsAllowLoad = true;
		int limitStart = listview.getFirstVisiblePosition();
		int limitEnd = listview.getLastVisiblePosition();

		limitStart = limitStart - 30;
		limitEnd = limitEnd + 30;
		if (limitStart < 0) {
			limitStart = 0;
		}
		if (limitEnd >= listview.getAdapter().getCount()) {
			limitEnd = listview.getAdapter().getCount() - 1;
		}

		SetLoadLimit(limitStart, limitEnd);

		Log.v(TAG, "Unlock :  limitStart=" + limitStart + " , limitEnd="
				+ limitEnd);

		// notifyAll must hold lock's monitor, the same monitor waiting threads released.
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * 内存相关,回收
	 * 
	 * @param _actkey
	 */
	public void destroy(String _actkey) {
		// The memory cache is recycled only when external storage is present; the per-activity
		// cache is always cleared. _actkey should match StartLoadImageTask's key, the activity's
		// toString().
		if (hasSdcard()) {
			clearTempCache();
		}
		OOM_BitMapUtil.clearOneActivityCache(_actkey);
	}

	public interface ImageManageListener {
		public void onCompleted(Bitmap bitmap);
	}

	/**
	 * @param activity
	 *            主体
	 * @param imageview
	 *            view组件
	 * @param _httpurl
	 *            网络地址
	 * @param defResid
	 *            默认图片
	 * @param apool
	 *            线程管理
	 * @param pos
	 *            位置 第几个
	 */
	public void displayImage(Context activity, ImageView imageview,
			String _httpurl, int defResid, ExecutorService apool, int pos) {
		displayImage(activity, imageview, _httpurl, defResid, apool, pos, null);
	}

	/**
	 * @param activity
	 *            主体
	 * @param imageview
	 *            view组件
	 * @param _httpurl
	 *            网络地址
	 * @param defResid
	 *            默认图片
	 * @param apool
	 *            线程管理
	 * @param pos
	 *            位置 第几个
	 * @param _listener
	 *            读取完成以后的事件
	 */
	public void displayImage(Context activity, ImageView imageview,
			String _httpurl, int defResid, ExecutorService apool, int pos,
			ImageManageListener _listener) {
		if (_httpurl == null || _httpurl.equals("")) {
			return;
		}
		// Unescaping ampersands makes the tag, file name and request use the same URL.
		_httpurl = _httpurl.replace("&amp;", "&");
		if (imageview != null) {
			// Same URL already on this view means a load is in flight or done, so the duplicate is
			// dropped.
			if (imageview.getTag() != null
					&& imageview.getTag().equals(_httpurl)) {
				Log.v(TAG, new StringBuilder(String.valueOf(pos))
						.append(" . TAG已经设置,图片正在读取.,tag=").append(_httpurl)
						.toString());
				return;
			}
			// The view is cleared and retagged before loading; showImage paints only while this
			// tag still matches.
			imageview.setImageResource(android.R.color.transparent);
			imageview.setTag(_httpurl);
			if (defResid > 0) {
				try {
					imageview.setImageResource(defResid);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// activity must be an Activity; this cast sits outside the try block, so another Context
		// throws.
		Activity act = (Activity) activity;
		try {
			MyThread mythread = new MyThread(imageview, _httpurl, act, pos,
					CIM.maxwidth, CIM.maxheight, _listener);
			mythread.setDaemon(true);
			// With no pool, or a shut-down one, nothing loads and the view keeps its default
			// image.
			if (apool != null && !apool.isShutdown()) {
				apool.submit(mythread);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @category判断是否有SD卡
	 * @return
	 */
	private boolean hasSdcard() {
		return Util.ExistExCard();
	}

	/**
	 * @category 清除贴子的临时缓存图片
	 */
	private static void clearTempCache() {
		if (keylist == null || keylist.size() <= 0) {
			return;
		}

		// Every cached bitmap is recycled before both collections are emptied, so no caller keeps
		// a live reference from them.
		synchronized (keylist) {
			Iterator<String> iterator = keylist.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Bitmap bitmap = bitmaplist.get(key);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmaplist.clear();
			keylist.clear();
		}
	}

	public class MyThread extends Thread {

		private ImageView imageview;
		private String httpurl;
		private Activity act;
		private int pos;
		private int width, height;
		private ImageManageListener listener;

		public MyThread(ImageView _imageview, String _httpurl, Activity _act,
				int _pos, int _width, int _height, ImageManageListener _listener) {
			this.width = _width;
			this.height = _height;
			this.httpurl = _httpurl;
			this.imageview = _imageview;
			this.pos = _pos;
			this.act = _act;
			this.listener = _listener;
		}

		@Override
		public void run() {
			Log.v(TAG, new StringBuilder(String.valueOf(pos)).append(" , 进线程Run函数")
					.toString());
			// A single check: after UnLock's notifyAll the thread goes on without re-reading
			// IsAllowLoad.
			synchronized (lock) {
				if (IsAllowLoad == false) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// Positions of 0 or less always load.
			if (pos <= 0) {
				new StartLoadImageTask(listener, imageview, httpurl, act, pos)
						.startTask();
			} else {
				// && binds tighter than ||, so this is IsFirstLoad or inside the window. With
				// window 10..80 after Lock, pos 5 is skipped and pos 40 loads. Skipped positions
				// get no listener call.
				if (IsFirstLoad || pos >= StartLoadLimit && pos <= StopLoadLimit) { // 第一次加载时,直接加载
					new StartLoadImageTask(listener, imageview, httpurl, act,
							pos).startTask();
				}
			}
			Log.v(TAG, "线程执行,pos = " + pos + ",IsAllowLoad="
					+ CIM.this.IsAllowLoad);
		}
	}

	/**
	 * Runs synchronously on whatever thread calls startTask, here the pool worker.
	 */
	public class StartLoadImageTask {

		private ImageManageListener listener;
		private ImageView imageview;
		private String httpurl, localurl;
		private Activity act;
		private int pos;
		private String actkey;

		public StartLoadImageTask(ImageManageListener _listener,
				ImageView _imageview, String _httpurl, Activity _act, int _pos) {
			this.listener = _listener;
			this.imageview = _imageview;
			this.httpurl = _httpurl;
			this.pos = _pos;
			this.act = _act;
			// Groups this activity's bitmaps inside OOM_BitMapUtil so destroy can release them
			// together.
			this.actkey = this.act.toString();
			Log.v(TAG,
					new StringBuilder(String.valueOf(_pos))
							.append(" 进入StartLoadImageTask,图片地址: ")
							.append(_httpurl).toString());
		}

		public void startTask() {
			Log.v(TAG, "载入图片,pos=" + pos);
			String filename = SystemUtil.httpUrlToFilename(httpurl);
			File file = new File(storePath, filename); // 实例化文件目录
			localurl = file.getAbsolutePath();
			// A file hit is decoded within the screen bounds without touching the network.
			if (file.exists()) {
				Log.v(TAG, "图片已经存在本地,pos=" + pos + ", url=" + localurl);
				Bitmap bitmap = OOM_BitMapUtil.getBitmap(actkey, localurl,
						maxwidth, maxheight);
				showImage(bitmap);
			} else { // temp下没有,网络请求
				Log.v(TAG, "本地没有,下载图片,pos=" + pos + ", url=" + httpurl);
				requestNet();
			}
		}

		/**
		 * @category异步读取网络图片
		 */
		private void requestNet() {
			// With external storage the image is saved to localurl first. A failed download calls
			// the listener with null on this worker thread, not the UI thread.
			if (hasSdcard()) {
				if (downImage()) {
					Bitmap bitmap = OOM_BitMapUtil.getBitmap(actkey, localurl,
							maxwidth, maxheight);
					showImage(bitmap);
				} else {
					if (listener != null) {
						listener.onCompleted(null);
					}
					Log.v(TAG, new StringBuilder(String.valueOf(httpurl))
							.append(" , 下载失败.隐藏图片控件!").toString());
				}
			} else {
				Log.v(TAG, "没有sdcard");
				// 本地没有sdcard,不保存图片,优先使用内存中的图片缓存
				String key = localurl;
				Bitmap cached = null;
				synchronized (keylist) {
					if (keylist.contains(key)
							&& bitmaplist.get(key) != null
							&& !bitmaplist.get(key).isRecycled()) { // 以前加载过且缓存没有被回收
						cached = bitmaplist.get(key);
						// Moving a hit to the front keeps least recently used entries at the tail
						// for removeLast.
						if (keylist.remove(key)) {
							keylist.addFirst(key);
						}
					}
				}
				if (cached != null) {
					showImage(cached);
				} else {
					// A null decode shows nothing and calls no listener.
					Bitmap bitmap = loadBitmapOnNet();// 实时下载该图片,若没有错则立即显示
					if (bitmap != null) {
						synchronized (keylist) {
							keylist.addFirst(key);
							bitmaplist.put(key, bitmap);
						}
						showImage(bitmap);
					}
				}
			}
		}

		/**
		 * 从网络读取图片
		 * 
		 * @return 读取到的图片
		 */
		private Bitmap loadBitmapOnNet() {
			URL url = null;
			HttpURLConnection conn = null;
			InputStream in = null;
			try {
				url = new URL(httpurl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				// Any non-200 status falls through to the final return null.
				if (conn.getResponseCode() == 200) {
					in = conn.getInputStream();
					Log.d("lx", "daxiao:" + in.available() + " url:" + httpurl);
					BitmapFactory.Options options = new BitmapFactory.Options();
					Bitmap bitMap;
					synchronized (options) {// 同步子步骤
						// Sample size 2 halves each side: 800x600 decodes as 400x300, a quarter of
						// the memory.
						options.inSampleSize = 2;
						bitMap = BitmapFactory.decodeStream(in, null, options);
					}
					return bitMap;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				// After evicting the oldest cached bitmap, the connection is reopened because the
				// first stream was partly consumed. The retry uses sample size 4, so 800x600
				// becomes 200x150.
				removeLast();// 回收
				try {
					if (in != null) {
						in.close();
						in = null;
						conn.disconnect();
						conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(5000);
						in = conn.getInputStream();
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					Bitmap bitMap;
					synchronized (options) {// 同步子步骤
						options.inSampleSize = 4;
						bitMap = BitmapFactory.decodeStream(in, null, options);
					}
					return bitMap;
				} catch (OutOfMemoryError e1) {
					removeLast();// 回收
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes whichever stream and connection are current, including those opened by
				// the retry.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}

		/**
		 * Evicts and recycles the least recently used bitmap; an empty key is dropped without a
		 * map lookup.
		 */
		private void removeLast() {
			synchronized (keylist) {
				if (keylist.isEmpty()) {
					return;
				}
				String str = keylist.removeLast();
				if (str.length() > 0) {
					Bitmap bitMap = bitmaplist.remove(str);
					if (bitMap != null && !bitMap.isRecycled()) {
						bitMap.recycle();// 回收图片所占的内存
					}
				}
			}
		}

		/**
		 * @category显示图片
		 */
		private void showImage(final Bitmap _bitmap) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A view retagged with a newer URL keeps its image, but the listener still
					// receives this bitmap on the UI thread.
					if (imageview != null && httpurl.equals(imageview.getTag())) { // 刷新
						if (_bitmap != null) {
							imageview.setImageBitmap(_bitmap);
						}
					}
					if (listener != null) {
						listener.onCompleted(_bitmap);
					}
				}
			});
		}

		/**
		 * @category下载图片
		 * @return 是否成功
		 */
		private boolean downImage() {
			Log.v(TAG, "下载图片:" + httpurl + ",本地地址:" + localurl);
			boolean success = OOM_BitMapUtil.DownLoadHttpImageAndSave(httpurl,
					localurl);
			return success;
		}
	}

	/**
	 * @category清除缓存
	 */
	public static void clearAllCache() {
		// Unlike destroy, this clears the memory cache whether or not external storage exists.
		clearTempCache();
		OOM_BitMapUtil.clearAllCache();
	}

}
