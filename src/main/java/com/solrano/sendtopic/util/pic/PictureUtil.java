package com.solrano.sendtopic.util.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Picture compression. */
public class PictureUtil {

	/**
	 * Writes src to dst as a JPEG no larger than the w x h screen (sampled down by powers of two)
	 * and, lowering the quality, at most maxKB kilobytes where it can. A picture that cannot be
	 * decoded is copied as it is. Returns when dst is written.
	 */
	public static void compressImageFromFile(String src, String dst, int maxKB, int w, int h) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(src, opts);
			int sample = 1;
			if (w > 0 && h > 0) {
				while (opts.outWidth / (sample * 2) >= w || opts.outHeight / (sample * 2) >= h) {
					sample *= 2;
				}
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap bm = BitmapFactory.decodeFile(src, opts);
			if (bm == null) {
				copy(src, dst);
				return;
			}
			int quality = 90;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			while (bos.size() > maxKB * 1024 && quality > 10) {
				quality -= 10;
				bos.reset();
				bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			}
			bm.recycle();
			FileOutputStream out = new FileOutputStream(dst);
			try {
				bos.writeTo(out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void copy(String src, String dst) throws java.io.IOException {
		InputStream in = new FileInputStream(new File(src));
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}
}
