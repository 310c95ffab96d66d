package com.solrano.sjgslib.pagebean;

/** 乐圈列表 */
public class ClubListPageBean extends BasePageBean {
}
