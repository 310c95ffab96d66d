package com.solrano.sendtopic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Bitmap helpers of the editor. */
public class EditTextUtil {

	/** The picture at path scaled to w x h, or null if it cannot be decoded. */
	public static Bitmap zoomBitmap(Context context, String path, int w, int h) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap bm = BitmapFactory.decodeFile(path, opts);
			if (bm == null) {
				return null;
			}
			Bitmap scaled = Bitmap.createScaledBitmap(bm, w, h, true);
			if (scaled != bm) {
				bm.recycle();
			}
			return scaled;
		} catch (Exception e) {
			return null;
		}
	}
}
