/*
 * Serializable record of one byte range of a file, linked by fileid, with its own progress, order,
 * completion flag and temporary file location.
 */
package com.solrano.lexundownmanager.bean;

import java.io.Serializable;

public class CDPart implements Serializable
{
	private static final long	serialVersionUID	= 316383735171153510L;
	// 所在文件id
	public int					fileid		= 0;
	// 切片开始位置
	public long					startPosition	= 0;
	// 切片结束位置
	public long					endpostion	= 0;
	// 切片id
	public int					partId		= 0;
	// 切片大小
	public long					partTotal	= 0;
	// 已下载大小
	public long					downsize	= 0;
	// 顺序
	public int					ordernum	= 0;
	// 下载完成标志
	public int					isOK		= 0;
	// 文件名称
	public String				partTempfilename;
	// 文件保存路径
	public String				partTempSavePath;
}
