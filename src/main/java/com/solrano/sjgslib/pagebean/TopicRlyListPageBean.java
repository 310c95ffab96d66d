/*
 * Gson fills rlylist from GetRlyListNew's reply; error beans leave it null.
 */
package com.solrano.sjgslib.pagebean;

import com.solrano.sjgslib.bean.RlyFloorBean;

import java.util.List;

/** 评论列表 */
public class TopicRlyListPageBean extends BasePageBean {
	public List<RlyFloorBean> rlylist;
}
