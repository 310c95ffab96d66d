/*
 * A LinearLayout that always stacks its children vertically, set in both the code and the
 * XML-inflation constructors.
 */
package com.solrano.sjbj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 楼层回复VIEW
 */
public class ReplyFloor extends LinearLayout {
	public ReplyFloor(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	public ReplyFloor(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
	}

}
