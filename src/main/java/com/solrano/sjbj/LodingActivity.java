/*
 * Shows a splash layout for about a second, then opens DefaultAct and finishes itself. Meanwhile a
 * background thread runs LoginHelper.initImei off the main thread; any failure there is only
 * printed.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solrano.login.utils.LoginHelper;

public class LodingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_page_main);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					LoginHelper.initImei(LodingActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
		
		Handler handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				Intent intent = new Intent(context,DefaultAct.class);
				context.startActivity(intent);
				finish();
				return false;
			}
		});
		// The 1000 ms delay sets how long the splash stays; the message's contents are ignored.
		handler.sendEmptyMessageDelayed(0, 1000);
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

}
