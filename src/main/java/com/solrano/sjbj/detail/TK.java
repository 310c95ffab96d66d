package com.solrano.sjbj.detail;

/**
 * 0 未定义
 * 
 * 101 软件 102 游戏 103 主题 104 图片 105电子书 106音乐 107 视频
 * 
 * 81许愿 4投票 41投票高级 82 感谢 5 隐藏
 */
public class TK {
	/**
	 * The codes fall into separate ranges (101–107 resource kinds, 81/82, 4/41/5); 0 is undefined.
	 */
	public final static int ELSE = 0;// 未定义
	public final static int SOFT = 101;// 软件
	public final static int GAME = 102;// 游戏
	public final static int THEME = 103;// 主题
	public final static int PIC = 104;// 图片
	public final static int EBOOK = 105;// 电子书
	public final static int MUSIC = 106;// 音乐
	public final static int VIDEO = 107;// 视频
	public final static int WISH = 81;// 许愿
	public final static int VOTE = 4;// 投票
	public final static int VOTE_gaoji = 41;// 高级投票
	public final static int THANK = 82;// 感谢
	public final static int HIDE = 5;// 隐藏

}
