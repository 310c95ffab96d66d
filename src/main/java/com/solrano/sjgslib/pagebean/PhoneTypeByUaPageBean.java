/*
 * Gson fills phone from PhoneTypeByUa's reply; error beans leave it null.
 */
package com.solrano.sjgslib.pagebean;

import com.solrano.sjgslib.bean.PhoneTypeBean;

/** 按UA取的机型 */
public class PhoneTypeByUaPageBean extends BasePageBean {
	public PhoneTypeBean phone;
}
