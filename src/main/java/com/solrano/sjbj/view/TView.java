package com.solrano.sjbj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text block of a topic's content (DetailHelper). */
public class TView extends TextView {

	public TView(Context context) {
		super(context);
	}

	public TView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
