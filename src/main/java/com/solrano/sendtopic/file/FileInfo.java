package com.solrano.sendtopic.file;

import android.graphics.Bitmap;

/** One row of a folder listing. Count is the number of visible entries of a folder. */
public class FileInfo {
	public String filePath;
	public String fileName;
	public long fileSize;
	public boolean IsDir;
	public int Count;
	public long ModifiedDate;
	public boolean selected;
	public Bitmap bitmap;
}
