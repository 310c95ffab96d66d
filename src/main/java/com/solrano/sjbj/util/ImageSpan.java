package com.solrano.sjbj.util;

import android.graphics.drawable.Drawable;

/** An image in a topic's text; verticalAlignment 1 is ALIGN_BASELINE. */
public class ImageSpan extends android.text.style.ImageSpan {

	public ImageSpan(Drawable d, String source, int verticalAlignment) {
		super(d, source, verticalAlignment);
	}

	public ImageSpan(Drawable d, int verticalAlignment) {
		super(d, verticalAlignment);
	}
}
