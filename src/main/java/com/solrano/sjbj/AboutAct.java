/*
 * Shows the about screen: it titles the header "关于我们" when the header view exists and puts the
 * version name from SystemUtil into the version text view. backkeyExit is cleared, so back closes
 * only this screen.
 */
package com.solrano.sjbj;

import android.os.Bundle;
import android.widget.TextView;

import com.solrano.sjbj.util.SystemUtil;

/**
 * 关于界面
 *
 */
public class AboutAct extends BaseActivity {
	
	private TextView phone_ace_version_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up_about);
		backkeyExit = false;
		initView();
		initEvent();
		initData();
	}
	
	@Override
	protected void initView() {
		super.initView();
		phone_ace_version_id = (TextView)findViewById(R.id.phone_ace_version_id);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		if(headtitle != null){
			headtitle.setText("关于我们");
		}
	}

	@Override
	protected void initData() {
		super.initData();
		String vsname = SystemUtil.getVersionName(act);
		phone_ace_version_id.setText(vsname);
	}
	
	
	

}
