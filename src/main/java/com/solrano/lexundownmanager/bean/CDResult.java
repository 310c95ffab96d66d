package com.solrano.lexundownmanager.bean;

/**
 * This holder is not Serializable, unlike CDFile and CDPart.
 */
public class CDResult
{
	// 返回消息
	public String	returnMsg;
	// 文件总大小
	public long		TotalSize	= 0;
	// 已经下载大小
	public long		downSize	= 0;
	// 下载速度
	public long		speed		= 0;
	// 下载状态
	public int		downstate	= 0;

}
