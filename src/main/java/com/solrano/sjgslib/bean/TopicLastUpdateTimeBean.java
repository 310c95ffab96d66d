package com.solrano.sjgslib.bean;

/** Last update time of a topic detail. */
public class TopicLastUpdateTimeBean {
}
