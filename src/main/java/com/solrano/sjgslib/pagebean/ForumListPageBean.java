/*
 * Carries a list of ForumBean entries alongside the inherited errortype and msg.
 */
package com.solrano.sjgslib.pagebean;

import com.solrano.sjgslib.bean.ForumBean;

import java.util.List;

/** 论坛列表 */
public class ForumListPageBean extends BasePageBean {
	public List<ForumBean> list;
}
