package com.solrano.sjbj.bean;

import android.widget.ImageView;

/**
 * Display size of an image. The defaults are full width, wrapped height and FIT_CENTER, which the
 * size helpers keep when they leave a field unset.
 */
public class ZoomImageInfo {
	public int width = -1;
	public int height = -2;
	public ImageView.ScaleType scale = ImageView.ScaleType.FIT_CENTER;
}
