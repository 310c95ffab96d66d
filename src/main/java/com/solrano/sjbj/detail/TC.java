/*
 * Two int codes: 1 for answer, 2 for other.
 */
package com.solrano.sjbj.detail;

public class TC {
	public final static int ANSWER = 1;// 回答
	public final static int ELSE = 2;// 其他
}
