/*
 * Carries userlist, GoodexUserBean entries, beside the inherited errortype and msg.
 */
package com.solrano.sjgslib.pagebean;

import com.solrano.sjgslib.bean.GoodexUserBean;

import java.util.List;

/** 资源达人列表 */
public class ResourceGoodUserPageBean extends BasePageBean {
	public List<GoodexUserBean> userlist;
}
