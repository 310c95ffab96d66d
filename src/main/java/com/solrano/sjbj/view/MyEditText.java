package com.solrano.sjbj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The comment box of the topic and reply screens. */
public class MyEditText extends EditText {

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
