/*
 * Holds fixed user identity and forum section values as static fields and getters that return
 * constants.
 */
package com.solrano.sjbj.util;

public class UserInfo{
	 
	public static int UserId = 20048365;
	public static String UserNick = "测试用户";
	public static String UserLxt = "YOUR_USER_LXT";

	//用手机真实主版块id
	public static int getPid(){
		return 11625;
	} 
	//手机论坛版块id
	public static int getForumid(){
		return 16381;
	}
	
	public static String getForumName(){
		return "中兴 V96"+"5W";
	}
	
}
