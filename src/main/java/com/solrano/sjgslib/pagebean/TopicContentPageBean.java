/*
 * Carries content as a single string beside the inherited errortype and msg.
 */
package com.solrano.sjgslib.pagebean;

/** 帖子编辑原文 */
public class TopicContentPageBean extends BasePageBean {
	public String content;
}
