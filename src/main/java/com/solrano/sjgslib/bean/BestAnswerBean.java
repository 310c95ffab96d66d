package com.solrano.sjgslib.bean;

/** The best answer of a Q&A topic. */
public class BestAnswerBean {
	public int rlyid;
}
