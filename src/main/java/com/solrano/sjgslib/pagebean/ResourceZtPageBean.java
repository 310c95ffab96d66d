/*
 * Carries resourceztlist, ResourceZtBean entries, beside the inherited errortype and msg.
 */
package com.solrano.sjgslib.pagebean;

import com.solrano.sjgslib.bean.ResourceZtBean;

import java.util.List;

/** 资源专题列表 */
public class ResourceZtPageBean extends BasePageBean {
	public List<ResourceZtBean> resourceztlist;
}
