package com.solrano.sjgslib.pagebean;

/** 发帖结果 */
public class WriteTopicPageBean extends BasePageBean {
}
