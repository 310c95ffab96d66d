package com.solrano.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class UBitmap {
	/**
	 * Decodes the local file at path scaled to w x h; null when the path is empty, the file is
	 * missing or cannot be decoded.
	 */
	public static Bitmap getThumbnailBitmap(String path, int w, int h) {
		if (path == null || path.length() == 0 || !new File(path).exists()) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			if (w > 0 && h > 0) {
				while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
					sample *= 2;
				}
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			Bitmap bm = BitmapFactory.decodeFile(path, opts);
			if (bm == null || w <= 0 || h <= 0) {
				return bm;
			}
			return Bitmap.createScaledBitmap(bm, w, h, true);
		} catch (Throwable e) {
			return null;
		}
	}
}
