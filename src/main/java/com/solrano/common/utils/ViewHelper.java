/*
 * Builds LinearLayout layout parameters from a width and a height.
 */
package com.solrano.common.utils;

import android.widget.LinearLayout;

public class ViewHelper {
	public static LinearLayout.LayoutParams getLLParam(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}
}
