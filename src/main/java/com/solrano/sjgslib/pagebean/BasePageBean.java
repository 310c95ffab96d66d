/*
 * Shared reply fields that each page bean inherits; a positive errortype marks a failed request.
 */
package com.solrano.sjgslib.pagebean;

/**
 * 基础包体
 */
public class BasePageBean {
	public int 	errortype;//错误消息的类型
	public String msg;
	public int topicnewrly=0;
	public int msgcount=0;
	public int page=0;
	public int pagesize=0;
	public int total=0;
	public long servertime=0;
}
