/*
 * Filled by CheckUpdate; error beans keep newversion 0 and downurl null.
 */
package com.solrano.sjgslib.pagebean;

/** 软件更新信息，msg为更新说明 */
public class SoftUpdatePageBean extends BasePageBean {
	public int newversion;
	public String downurl;
}
