/*
 * Loads bitmaps by URL off the calling thread and keeps them in memory through soft references,
 * with an optional file cache on disk. loadBitmap returns a live cached bitmap at once; otherwise
 * it queues a download on the pool and returns null, and the callback later gets the bitmap on the
 * thread that called loadBitmap. loadImageFromUrl either reads straight from the URL or, with the
 * cache flag on, saves the image to a file named from the URL and decodes that file. Pool threads
 * and callers share imageCache, and every access to it is synchronized on the map.
 */
package com.solrano.sjbj.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.solrano.sjbj.util.SystemUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoader {
	private final String TAG="AsyncImageLoader";
	// 是否将图片保存到本地缓存文件
	private boolean UseCache = false;
	// 软引用将网络图片缓存到内存
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	
	 /**
	  * The pool has 5 core threads and at most 50, and extra threads stop after 180 idle seconds.
	  * With the unbounded queue set in the constructor, new work waits in the queue once five
	  * threads are busy, so the pool stays at five.
	  */
	 private ThreadPoolExecutor executor;
	 private BlockingQueue queue;
	 
	
	/**
	 * The default constructor uses no disk cache.
	 */
	public AsyncImageLoader() {
		this(false);
	}

	public AsyncImageLoader(boolean _usecache) {
		this.UseCache=_usecache;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		 queue = new LinkedBlockingQueue();
		 executor   = new ThreadPoolExecutor(5, 50, 180,      
		                                TimeUnit.SECONDS, queue);
	}

	// 对外界开放的回调接口
	public interface ImageCallback {
		// 注意 此方法是用来设置目标对象的图像资源
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	// 加载图像的方法
	public Bitmap loadBitmap(final Context context,
			final String imageUrl, final ImageCallback imageCallback) {
		// 如果缓存过就会从缓存中取出数据
		SoftReference<Bitmap> softReference;
		synchronized (imageCache) {
			softReference = imageCache.get(imageUrl);
		}
		// A reference whose bitmap was collected or recycled falls through to a fresh download,
		// the same as a cache miss.
		if (softReference != null) {
			Bitmap cacheImage = softReference.get();
			if(cacheImage==null||cacheImage.isRecycled()){
				//已被回收，从网络获取
			}else{
				return cacheImage;
			}			
		} 
		// 缓存中没有图像，则从网络上取出数据，并将取出的数据缓存到内存中
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// The Handler was created in loadBitmap, so the callback runs on that caller's
				// thread. It receives null when the download failed.
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		/* 开启一个新线程,在新线程中请求图像资源 */
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = loadImageFromUrl(context,imageUrl);
				synchronized (imageCache) {
					// A failed load still stores a reference to null, so the next lookup finds
					// get() returning null and downloads again.
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				}
				Message message = handler.obtainMessage(0, bitmap);
				// 把消息发送到主线程，在主线程中更新UI
				handler.sendMessage(message);
			}
		});
		// 缓存中没有，新开线程去下载图片
		return null;
	}

	/**
	 * 从网络上取数据方法
	 * 
	 * @param imageUrl
	 *            图像url地址
	 * @return
	 */
	public Bitmap loadImageFromUrl(Context context,String imageUrl) {
		Bitmap bitmap=null;
		// A null or empty URL returns null without touching the network or disk.
		if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
			String fileName = "";
			if (imageUrl != null && imageUrl.length() != 0) {
				fileName=SystemUtil.httpUrlToFilename(imageUrl);
			}
			// The file name comes from SystemUtil.httpUrlToFilename, so the same URL always maps
			// to the same file under the image cache path.
			File file=new File(SystemUtil.getImageCachePath(context),fileName);
			if(UseCache){		
				//缓存处理渲染
				if(!file.exists()&&!file.isDirectory()){ 
					FileOutputStream out=null;
					InputStream input=null;
					try{   
						out=new FileOutputStream(file);
					    input = new URL(imageUrl).openStream();    
					    int data=input.read();    
					    while(data!=-1){    
					    	out.write(data);    
					    	data=input.read();    
					    }  
					    // Both streams are closed before decoding so that the file is complete
					    // when it is read back.
					    out.close();
					    input.close();
					    bitmap = BitmapFactory.decodeFile(file.toString());
					    synchronized (imageCache) {
					    	imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					    }
					  }catch(IOException e){    
					    	// The partial file is deleted because the exists check above would
					    	// otherwise skip the download next time and decode a truncated file.
					    	closeQuietly(out);
					    	closeQuietly(input);
					    	file.delete();
					    	Log.e(TAG,e.toString()+"图片下载及保存时出现异常！");      
					  }  
				}else {
					// An existing file is decoded with no network access, and decodeFile gives
					// null if the file cannot be decoded.
					bitmap = BitmapFactory.decodeFile(file.toString()); 
				}
				
			}else{
				Log.v("HTTP", "联网读取了图片:"+imageUrl);
				try {
					// This calls the one-argument overload, which reads straight from the URL and
					// leaves disk and memory cache alone.
					bitmap = loadImageFromUrl(imageUrl);				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		}else {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Reads the URL's content as an InputStream and decodes it. Any exception is printed and null
	 * is returned, and the stream is closed in finally either way.
	 */
	public Bitmap loadImageFromUrl(String url) {

		Bitmap bitmap = null;

		InputStream i = null;
		try {
			URL m = new URL(url);
			i = (InputStream) m.getContent();
			bitmap = BitmapFactory.decodeStream(i);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(i);
		}

		return bitmap;
	}

	/**
	 * Close errors are ignored; null is accepted because a failed open leaves a stream variable
	 * unset.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
