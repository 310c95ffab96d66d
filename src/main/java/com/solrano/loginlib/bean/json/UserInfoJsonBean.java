/*
 * Gson target: status code and message, plus the profile in info.
 */
package com.solrano.loginlib.bean.json;

import com.solrano.loginlib.bean.UserInfoBean;

/** Answer of userinfo.aspx. */
public class UserInfoJsonBean {
	public int errortype;
	public String msg;
	public UserInfoBean info;
}
