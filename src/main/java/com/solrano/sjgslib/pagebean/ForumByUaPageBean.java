package com.solrano.sjgslib.pagebean;

/** 按UA取的版块 */
public class ForumByUaPageBean extends BasePageBean {
}
