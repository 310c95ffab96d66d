/*
 * Filled by WriteRly; the error beans built there keep rlyid at 0.
 */
package com.solrano.sjgslib.pagebean;

/** 回复结果，rlyid>0为成功 */
public class WriteRlyPageBean extends BasePageBean {
	public int rlyid;
}
