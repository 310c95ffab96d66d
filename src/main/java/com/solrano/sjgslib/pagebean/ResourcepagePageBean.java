/*
 * Carries elementlist, the ResourcePageElementBean entries, beside the inherited errortype and
 * msg.
 */
package com.solrano.sjgslib.pagebean;

import com.solrano.sjgslib.bean.ResourcePageElementBean;

import java.util.List;

/** 好资源页面元素 */
public class ResourcepagePageBean extends BasePageBean {
	public List<ResourcePageElementBean> elementlist;
}
