/*
 * Gson fills floorlist from GetMoreFloor's reply; error beans leave it null.
 */
package com.solrano.sjgslib.pagebean;

import com.solrano.sjgslib.bean.RlyBean;

import java.util.List;

/** 隐藏的楼层 */
public class RlyFloorPageBean extends BasePageBean {
	public List<RlyBean> floorlist;
}
