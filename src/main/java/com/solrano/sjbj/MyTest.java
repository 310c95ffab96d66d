/*
 * Test screen that loads one remote image through CIM using the activity's pool and, once the
 * bitmap arrives, adds it to the layout as a new ImageView.
 */
package com.solrano.sjbj;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrano.sjbj.util.CIM;

public class MyTest  extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytest);
		
		// The pool must exist before it is passed to displayImage below.
		initPool();
		
		backkeyExit = false;
		
		CIM.from(context).displayImage(context, null, 
				"http://m.sitehost.example/blogaspx/showimg.aspx?userid=10000001&path=http%3a%2f%2fimg8.zol.com.cn%2fbbs%2fupload%2f13831%2f13830245_0800.JPG",
				0, pool, 0, new CIM.ImageManageListener() {
					
					@Override
					public void onCompleted(Bitmap bitmap) {
						
						LinearLayout ll = (LinearLayout)findViewById(R.id.layout);
						ImageView iv = new ImageView(getApplicationContext());
						// Fixed size in pixels; with FIT_XY the bitmap is stretched to 700 by 1000
						// whatever its aspect ratio.
						LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(700, 1000);
						
						iv.setScaleType(ImageView.ScaleType.FIT_XY);
				
						iv.setImageBitmap(bitmap);
						ll.addView(iv, layout);
					}
				});
	}
}
