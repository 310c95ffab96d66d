/*
 * Shows a single layout whose resource id arrives in the "rid" extra, or activity_main when that
 * extra is absent.
 */
package com.example.lexunphoneace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solrano.sjbj.R;

public class MainActivityDetail extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int rerid =R.layout.activity_main;
		Intent it = getIntent();
		
		if (it!=null) {
			rerid=it.getIntExtra("rid", R.layout.activity_main);//传递进来的id
		}
		setContentView(rerid);
	}
}
