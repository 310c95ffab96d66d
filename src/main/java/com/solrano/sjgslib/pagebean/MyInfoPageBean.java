package com.solrano.sjgslib.pagebean;

import com.solrano.sjgslib.bean.MedalBean;
import com.solrano.sjgslib.bean.MyInfoBean;

import java.util.List;

/**
 * 个人信息
 */
public class MyInfoPageBean extends BasePageBean{
	/**信息*/
	public MyInfoBean info;
	/**勋章信息*/
	public List<MedalBean> medalslist;
}
