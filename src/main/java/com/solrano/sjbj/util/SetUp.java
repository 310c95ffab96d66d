/*
 * Reads and writes user settings through SystemConfig keys: the stored user info as JSON, the
 * message-notice flag and the font size. Font sizes are limited to the three constants, and a
 * label is derived from a size.
 */
package com.solrano.sjbj.util;

import android.content.Context;

import com.google.gson.Gson;
import com.solrano.sjbj.bean.UaForumInfo;

/**
 * The three constants below are the only font sizes that getFontSize accepts from storage.
 */
public class SetUp {
	
	/**
	 * 获得大字体<br/>
	 */
	public static float BigFontSize = 22;
	/**
	 * 获得中等字体<br/>
	 */
	public static float MidFontSize = 18;
	/**
	 * 获得小字体<br/>
	 */
	public static float SmaFontSize = 14;

	/**
	 * 获取用户UAID
	 * 
	 * @param context
	 * @return
	 */
	public static UaForumInfo getUaForumid(Context context) {
		// The info is stored as a JSON string under "ua_phone". If parsing fails, the exception is
		// printed and the method returns null.
		String jsonStr = SystemConfig.getString(context, "ua_phone", "");
		UaForumInfo uupInfo = null;
		try {
			Gson gson = new Gson();
			uupInfo = gson.fromJson(jsonStr, UaForumInfo.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return uupInfo;
	}

	/**
	 * 设置用户UAID
	 * 
	 * @param context
	 * @param uupInfo
	 * @return
	 */
	public static boolean setUaForumid(Context context, UaForumInfo uupInfo) {
		String jsonStr = "";
		// A null info stores an empty string, which clears any stored value.
		if (uupInfo != null) {
			jsonStr = uupInfo.getJSON();
		}
		return SystemConfig.putString(context, "ua_phone", jsonStr);
	}

	/**
	 * 获取消息通知状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getMessageNotice(Context context) {
		return SystemConfig.getBoolean(context, "sysConfig_MessageNotice", false);
	}

	/**
	 * 设置消息通知状态
	 * 
	 * @param context
	 * @param value
	 * @return
	 */
	public static boolean setMessageNotice(Context context, boolean value) {
		return SystemConfig.putBoolean(context, "sysConfig_MessageNotice", value);
	}

	/**
	 * 获取当前字体大小
	 * 
	 * @param context
	 * @return
	 */
	public static float getFontSize(Context context) {
		float fontsize = SystemConfig.getFloat(context, "sysConfig_FontSize", MidFontSize);
		// A stored value other than the three sizes falls back to the middle size. For example, a
		// stored 16 is read back as 18.
		if(fontsize==BigFontSize || fontsize==MidFontSize || fontsize==SmaFontSize){
			return fontsize;
		}else{
			return MidFontSize;
		}
	}
	
	/**
	 * 获取当前字体大小的名称
	 * 
	 * @param fontsize
	 * @return
	 */
	public static String getFontSizeName(float fontsize) {
		// Any value that is neither the big nor the middle size is labelled small, even one not in
		// the table.
		if(fontsize==BigFontSize){
			return "大";
		}else if(fontsize == MidFontSize){
			return "中";
		}else{
			return "小";
		}
	}

	/**
	 * 设置字体大小
	 * 
	 * @param context
	 * @param value
	 * @return
	 */
	public static boolean setFontSize(Context context, float value) {
		return SystemConfig.putFloat(context, "sysConfig_FontSize", value);
	}
	
	
}
