package com.solrano.lexunspecalwindow.customerview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrano.lexunspecalwindow.R;

/** The "loading more" footer of a list (root of layout flea_market_loading). */
public class BottomLinearLayout extends LinearLayout {

	public BottomLinearLayout(Context context) {
		super(context);
	}

	public BottomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the spinner with text, or the default "loading more" text for null. */
	public void showBottomNext(String text) {
		View pic = findViewById(R.id.listview_loading_pic);
		if (pic != null) {
			pic.setVisibility(View.VISIBLE);
		}
		View tv = findViewById(R.id.listview_loading_text);
		if (tv instanceof TextView) {
			if (TextUtils.isEmpty(text)) {
				((TextView) tv).setText(R.string.phone_text_loading_more);
			} else {
				((TextView) tv).setText(text);
			}
		}
	}
}
