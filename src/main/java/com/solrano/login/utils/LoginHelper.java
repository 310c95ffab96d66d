package com.solrano.login.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solrano.common.com.Phone;
import com.solrano.common.utils.UMD5;
import com.solrano.login.LoginAct;

/**
 * The stored sign-in. It lives in the SharedPreferences file "solrano_login" with the keys
 * "userid" (int), "lxt", "nick", "userface" and "memo"; a user is signed in when userid > 0 and
 * lxt is not empty.
 */
public class LoginHelper {
	public static final String PREFS_NAME = "solrano_login";

	/** Coins of the signed-in user (filled from the user info). */
	public static int UserStone = 0;
	/** Signature of the signed-in user. */
	public static String UserSign = "";

	/** In-memory copy of the current sign-in. */
	public static int mCurrentLoginId = 0;
	public static String mCurrentLoginLxt = "";
	public static String mCurrentLoginNick = "";
	public static String mCurrentLoginUserFace = "";

	private Context context;
	private SharedPreferences prefs;
	private String packageName;
	private String className;

	public LoginHelper(Context _context) {
		context = _context;
		prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (TextUtils.isEmpty(UserSign)) {
			UserSign = prefs.getString("memo", "");
		}
	}

	/** The screen that asked (kept for the sign-in screen). */
	public void setClass(String _packageName, String _className) {
		packageName = _packageName;
		className = _className;
	}

	public boolean isLogin() {
		return getUserid() > 0 && !TextUtils.isEmpty(getUserLxt());
	}

	/** As isLogin(); when signed out and mode is 1, also opens the sign-in screen. */
	public boolean isLogin(int mode) {
		if (isLogin()) {
			return true;
		}
		if (mode == 1) {
			Intent intent = new Intent(context, LoginAct.class);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
		return false;
	}

	public int getUserid() {
		return prefs.getInt("userid", 0);
	}

	public String getUserLxt() {
		return prefs.getString("lxt", "");
	}

	public String getNick() {
		return prefs.getString("nick", "");
	}

	public String getUserFace() {
		return prefs.getString("userface", "");
	}

	/** Key of the one-key check-in: lower-case hex MD5 of userid followed by lxt. */
	public String getMd5Key() {
		return UMD5.GetMD5(getUserid() + getUserLxt());
	}

	/** Clears the stored sign-in. */
	public void loginout() {
		prefs.edit().remove("userid").remove("lxt").remove("nick").remove("userface").remove("memo").commit();
		mCurrentLoginId = 0;
		mCurrentLoginLxt = "";
		mCurrentLoginNick = "";
		mCurrentLoginUserFace = "";
		UserStone = 0;
		UserSign = "";
	}

	/** Stores a sign-in (what the sign-in screen does on success). */
	public void saveLogin(int userid, String lxt, String nick, String userface) {
		if (userid != getUserid()) {
			prefs.edit().remove("memo").commit();
			UserSign = "";
			UserStone = 0;
		}
		prefs.edit().putInt("userid", userid).putString("lxt", lxt == null ? "" : lxt)
				.putString("nick", nick == null ? "" : nick)
				.putString("userface", userface == null ? "" : userface).commit();
		mCurrentLoginId = userid;
		mCurrentLoginLxt = lxt == null ? "" : lxt;
		mCurrentLoginNick = nick == null ? "" : nick;
		mCurrentLoginUserFace = userface == null ? "" : userface;
	}

	public void saveNick(String nick) {
		prefs.edit().putString("nick", nick).commit();
		mCurrentLoginNick = nick;
	}

	public void saveUserFace(String userface) {
		prefs.edit().putString("userface", userface).commit();
		mCurrentLoginUserFace = userface;
	}

	public void saveSign(String memo) {
		prefs.edit().putString("memo", memo).commit();
		UserSign = memo;
	}

	/** Caches the device id for the sign-in requests (Phone.IMEI). */
	public static void initImei(Context context) {
		if (!TextUtils.isEmpty(Phone.IMEI)) {
			return;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			Phone.IMEI = imei == null ? "" : imei;
		} catch (Exception e) {
			Phone.IMEI = "";
		}
	}
}
