package com.solrano.socketuploadfile.bean;

/**
 * One report of an upload: uploadstate 1 while bytes go out (uploadsize so far), 2 when the server
 * has stored the file (actpath, prevpath, exrid), 3 when it ended without a file (isok -1 on an
 * error, 0 when stopped; msg says why).
 */
public class UploadResult {
	public static final int STATE_UPLOADING = 1;
	public static final int STATE_DONE = 2;
	public static final int STATE_END = 3;

	public int uploadstate;
	public int isok;
	public long uploadsize;
	public long filesize;
	public String filepath = "";
	public String actpath = "";
	public String prevpath = "";
	public int exrid;
	public String msg = "";
}
