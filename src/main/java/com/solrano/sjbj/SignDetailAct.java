/*
 * Shows the sign-in items passed in the "signdetail" extra. initView casts the extra to a
 * SignItemBean list and falls back to an empty list when it is absent; initData then hands that
 * list to a SignDetailAdapter on the ListView, so initView must run first.
 */
package com.solrano.sjbj;

import android.os.Bundle;
import android.widget.ListView;

import com.solrano.sjbj.adapter.SignDetailAdapter;
import com.solrano.sjbj.bean.SignItemBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignDetailAct extends BaseActivity {

	private ListView		listview;
	private List<SignItemBean>	list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_ace_registration_detail);
		backkeyExit = false;
		initView();
		initEvent();
		initData();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initView() {
		super.initView();
		Serializable sz = (Serializable) getIntent().getExtras().getSerializable("signdetail");

		list = (List<SignItemBean>) sz;
		// A missing extra gives an empty list, so the adapter is never given null.
		if (list == null)
			list = new ArrayList<SignItemBean>();
		listview = (ListView) findViewById(R.id.phone_ace_list_registrat_detail);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		if (headtitle != null)
			headtitle.setText("签到详情");
	}

	@Override
	protected void initData() {
		super.initData();
		SignDetailAdapter adapter = new SignDetailAdapter(context);

		adapter.setList(list);

		listview.setAdapter(adapter);
	}

}
