package com.solrano.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes local pictures down-sampled to a size and remembers them under the key of the
 * activity that shows them, so that the activity can release them when it is destroyed.
 */
public class OOM_BitMapUtil {
	private static final Map<String, List<Bitmap>> cache = new HashMap<String, List<Bitmap>>();

	/**
	 * Decodes the file at localPath no larger than needed for maxW x maxH (a value of 0 or less
	 * means no limit) and keeps it under actkey. Null when the file is missing or unreadable.
	 */
	public static Bitmap getBitmap(String actkey, String localPath, int maxW, int maxH) {
		if (localPath == null || !new File(localPath).exists()) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(localPath, opts);
			int sample = 1;
			while ((maxW > 0 && opts.outWidth / sample > maxW) || (maxH > 0 && opts.outHeight / sample > maxH)) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			Bitmap bm = BitmapFactory.decodeFile(localPath, opts);
			if (bm != null && actkey != null) {
				synchronized (cache) {
					List<Bitmap> list = cache.get(actkey);
					if (list == null) {
						list = new ArrayList<Bitmap>();
						cache.put(actkey, list);
					}
					list.add(bm);
				}
			}
			return bm;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Forgets the bitmaps kept for one activity. */
	public static void clearOneActivityCache(String actkey) {
		if (actkey == null) {
			return;
		}
		synchronized (cache) {
			cache.remove(actkey);
		}
	}

	public static void clearAllCache() {
		synchronized (cache) {
			cache.clear();
		}
	}

	/**
	 * HTTP GET of httpUrl into the file localPath (parent folders made as needed). True when the
	 * server answered 200 and the whole body was written; on failure no partial file is left.
	 */
	public static boolean DownLoadHttpImageAndSave(String httpUrl, String localPath) {
		if (httpUrl == null || localPath == null) {
			return false;
		}
		HttpURLConnection conn = null;
		File dest = new File(localPath);
		File tmp = new File(localPath + ".tmp");
		try {
			conn = (HttpURLConnection) new URL(httpUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			File dir = dest.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (dest.exists()) {
				dest.delete();
			}
			return tmp.renameTo(dest);
		} catch (Exception e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
