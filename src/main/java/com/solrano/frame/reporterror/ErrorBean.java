package com.solrano.frame.reporterror;

/** One crash report: the device, the app and the stack trace. */
public class ErrorBean {
	public int sid;
	public String imei = "";
	public String systemversion = "";
	public String softversion = "";
	public String phonename = "";
	public String error = "";
}
