/*
 * Carries topiclist, TopicBean entries, beside the inherited errortype and msg.
 */
package com.solrano.sjgslib.pagebean;

import com.solrano.sjgslib.bean.TopicBean;

import java.util.List;

/** 帖子列表 */
public class TopicListPageBean extends BasePageBean {
	public List<TopicBean> topiclist;
}
