package com.solrano.login.task;

import android.app.Activity;
import android.text.TextUtils;

import com.solrano.common.task.Task;
import com.solrano.login.utils.LoginHelper;
import com.solrano.loginlib.bean.json.LoginJsonBean;
import com.solrano.loginlib.data.UserInfoOperate;

/**
 * Signs in. With an lxt it checks that stored sign-in (checklogin.aspx), otherwise it signs in
 * with the user name and password (login.aspx). The listener gets the LoginJsonBean (never null);
 * on success the sign-in is stored in LoginHelper.
 */
public class LoginTask extends Task {
	private Activity act;
	private boolean force;
	private String userid;
	private String password;
	private String lxt;
	private OnTaskOverListener listener;
	private LoginJsonBean result;

	public LoginTask(Activity _act) {
		super(_act);
		act = _act;
	}

	/** True: ask the server even for a stored sign-in (the caller always does). */
	public LoginTask setForce(boolean _force) {
		force = _force;
		return this;
	}

	/** userid is the user id for a stored sign-in, or the user name with a password. */
	public LoginTask setParams(String _userid, String _password, String _lxt) {
		userid = _userid;
		password = _password;
		lxt = _lxt;
		return this;
	}

	public LoginTask setListener(OnTaskOverListener _listener) {
		listener = _listener;
		return this;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onTaskStart();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		UserInfoOperate operate = new UserInfoOperate(act);
		if (!TextUtils.isEmpty(lxt)) {
			result = operate.CheckLogin(userid, lxt);
		} else {
			result = operate.Login(userid, password);
		}
		if (result.errortype == 0 && result.userid > 0 && act != null) {
			String newLxt = TextUtils.isEmpty(result.lxt) ? lxt : result.lxt;
			new LoginHelper(act).saveLogin(result.userid, newLxt, result.nick, result.userface);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String r) {
		super.onPostExecute(r);
		if (listener != null) {
			listener.onTaskOver(result);
		}
	}
}
