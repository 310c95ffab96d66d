package com.solrano.sjbj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture in a topic's content. Cached bitmaps are recycled when their screen closes, so a draw
 * of a recycled bitmap is skipped instead of failing.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
