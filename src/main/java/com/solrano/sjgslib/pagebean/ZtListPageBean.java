/*
 * Carries list, ZtBean entries, beside the inherited errortype and msg.
 */
package com.solrano.sjgslib.pagebean;

import java.util.List;

import com.solrano.sjgslib.bean.ZtBean;

/** 专题列表 */
public class ZtListPageBean extends BasePageBean {
	public List<ZtBean> list;
}
