package com.solrano.sendtopic.load;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.solrano.sendtopic.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a bitmap off the UI thread through the caller's LoadCallBack and shows it in the
 * ImageView, unless the view has since been given another url (its tag is kept by the loader under
 * a private key).
 */
public class AsynImageLoader {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(2);
	private static final int KEY = R.id.id_img;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface LoadCallBack {
		public Bitmap load(String imageUrl);
	}

	/** Starts the load and returns null; the bitmap reaches the view later. */
	public Bitmap loadDrawable(final ImageView imageView, final String imageUrl,
			final LoadCallBack callback) {
		imageView.setTag(KEY, imageUrl);
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = callback.load(imageUrl);
				if (bm == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (imageUrl.equals(imageView.getTag(KEY))) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
		return null;
	}
}
