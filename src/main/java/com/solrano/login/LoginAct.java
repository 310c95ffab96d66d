package com.solrano.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solrano.common.user.UserBean;
import com.solrano.login.task.LoginTask;
import com.solrano.login.task.OnTaskOverListener;
import com.solrano.login.utils.LoginHelper;
import com.solrano.loginlib.bean.json.LoginJsonBean;

/**
 * The sign-in screen: user name, password and a button. On success the sign-in is stored in
 * LoginHelper, copied into UserBean, and the screen closes; otherwise the server's message is
 * shown and the screen stays.
 */
public class LoginAct extends Activity implements View.OnClickListener {
	private EditText enter_login_id;
	private EditText enter_password;
	private Button bt_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		enter_login_id = (EditText) findViewById(R.id.enter_login_id);
		enter_password = (EditText) findViewById(R.id.enter_password);
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.bt_login) {
			login();
		}
	}

	private void login() {
		String username = enter_login_id.getText().toString().trim();
		String password = enter_password.getText().toString();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, R.string.login_write_username, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.login_write_password, Toast.LENGTH_SHORT).show();
			return;
		}
		new LoginTask(this).setParams(username, password, "").setListener(new OnTaskOverListener() {
			@Override
			public void onTaskStart() {
				bt_login.setEnabled(false);
				bt_login.setText(R.string.tx_logining);
			}

			@Override
			public void onTaskOver(Object val) {
				bt_login.setEnabled(true);
				bt_login.setText(R.string.tx_login);
				LoginJsonBean bean = (LoginJsonBean) val;
				if (bean != null && bean.errortype == 0 && bean.userid > 0) {
					LoginHelper lh = new LoginHelper(LoginAct.this);
					UserBean.userid = lh.getUserid();
					UserBean.lxt = lh.getUserLxt();
					UserBean.nick = lh.getNick();
					UserBean.userface = lh.getUserFace();
					UserBean.userfacesmall = lh.getUserFace();
					finish();
				} else {
					String msg = bean == null || TextUtils.isEmpty(bean.msg) ? getString(R.string.tips_login_failure) : bean.msg;
					Toast.makeText(LoginAct.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}).exec();
	}
}
