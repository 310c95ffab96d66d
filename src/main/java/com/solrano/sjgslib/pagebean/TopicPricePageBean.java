package com.solrano.sjgslib.pagebean;

/** 参考价 */
public class TopicPricePageBean extends BasePageBean {
}
