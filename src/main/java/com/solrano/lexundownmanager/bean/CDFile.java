/*
 * Serializable record of one file to download: its URL, save location, byte totals and progress,
 * state, multi-thread support flag and the DLoadThread handling it.
 */
package com.solrano.lexundownmanager.bean;

import com.solrano.lexundownmanager.DLoadThread;

import java.io.Serializable;

public class CDFile implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps stored instances readable after recompiling, while fields
	 * stay compatible.
	 */
	private static final long	serialVersionUID	= 4704301609675598997L;
	// 文件id
	public int					fileid		= 0;
	// 文件下载地址
	public String				fileUrl;
	// 文件全部大小
	public long					totalsize	= 0;
	// 已经下载个大小
	public long					downsize	= 0;
	// 下载百分比
	public int					speed		= 0;
	// 当前下载状态
	public int					state		= 0;
	// 文件名称
	public String				fileName;
	// 文件保存路径
	public String				SavePath;
	// 是否支持多线程下载//服务器支持才有效
	public int					supportmuldown	= 0;
	// 下载线程对象
	public DLoadThread			thread		= null;
}
