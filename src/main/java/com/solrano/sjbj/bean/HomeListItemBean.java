package com.solrano.sjbj.bean;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.solrano.sjbj.R;
import com.solrano.sjbj.util.CIM;

import java.util.concurrent.ExecutorService;

/**
 * The image loader of one list row: urls[i] goes into imgviews[i]. The download runs on the pool
 * and the bitmap is set on the UI thread (CIM). The context must be an Activity.
 */
public class HomeListItemBean {
	private Context context;
	private ExecutorService pool;
	private ImageView[] imgviews;
	private String[] urls;
	/** The row position the views show now; the adapters compare it with the visible range. */
	public int position;

	public HomeListItemBean(Context context) {
		this.context = context;
	}

	public HomeListItemBean setPool(ExecutorService pool) {
		this.pool = pool;
		return this;
	}

	public HomeListItemBean setImgviews(ImageView[] imgviews) {
		this.imgviews = imgviews;
		return this;
	}

	public HomeListItemBean setPosition(int position) {
		this.position = position;
		return this;
	}

	public HomeListItemBean setUrls(String[] urls) {
		this.urls = urls;
		return this;
	}

	/**
	 * Puts the default picture back and forgets which address each view shows, so a recycled row
	 * loads its new image on the next start.
	 */
	public void clearInitialBitmap() {
		if (imgviews == null) {
			return;
		}
		for (ImageView iv : imgviews) {
			if (iv != null) {
				iv.setTag(null);
				iv.setImageResource(R.drawable.picture_default_small_img);
			}
		}
	}

	/**
	 * Starts loading every image of the row. A view already showing (or loading) its address is
	 * left alone.
	 */
	public void startLoadOneItem() {
		if (imgviews == null || urls == null) {
			return;
		}
		CIM cim = CIM.from(context);
		if (cim == null) {
			return;
		}
		int n = Math.min(imgviews.length, urls.length);
		for (int i = 0; i < n; i++) {
			if (imgviews[i] != null && !TextUtils.isEmpty(urls[i])) {
				cim.displayImage(context, imgviews[i], urls[i],
						R.drawable.picture_default_small_img, pool, position);
			}
		}
	}
}
