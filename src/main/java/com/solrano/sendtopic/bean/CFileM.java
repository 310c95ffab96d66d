package com.solrano.sendtopic.bean;

import android.graphics.Bitmap;

/**
 * A local file chosen as an attachment; after its upload it also holds the server's answer
 * (exrid, httpprevpath, httpactpath).
 */
public class CFileM {
	public String prevpath;
	public int check;
	public String filepathandName;
	public String dirPath;
	public long size;
	public transient Bitmap bitmap;
	public int exrid;
	public String httpprevpath = "";
	public String httpactpath = "";
}
