/*
 * Gson fills list from SearchPhoneType's reply; error beans leave it null.
 */
package com.solrano.sjgslib.pagebean;

import com.solrano.sjgslib.bean.PhoneTypeBean;

import java.util.List;

/** 机型列表 */
public class PhoneTypeListPageBean extends BasePageBean {
	public List<PhoneTypeBean> list;
}
