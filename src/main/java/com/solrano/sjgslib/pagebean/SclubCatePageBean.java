/*
 * Carries catelist, SclubCateBean entries, beside the inherited errortype and msg.
 */
package com.solrano.sjgslib.pagebean;

import com.solrano.sjgslib.bean.SclubCateBean;

import java.util.List;

/** 爽聊分类 */
public class SclubCatePageBean extends BasePageBean {
	public List<SclubCateBean> catelist;
}
