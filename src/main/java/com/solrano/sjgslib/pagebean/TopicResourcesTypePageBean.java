/*
 * Carries list, TopicResourcesTypeBean entries, beside the inherited errortype and msg.
 */
package com.solrano.sjgslib.pagebean;

import com.solrano.sjgslib.bean.TopicResourcesTypeBean;

import java.util.List;

/** 资源分类列表 */
public class TopicResourcesTypePageBean extends BasePageBean {
	public List<TopicResourcesTypeBean> list;
}
