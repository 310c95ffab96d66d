/*
 * Holds two fixed category tables, filled once in the static block, plus the list of extensions
 * allowed for upload. Each table entry pairs a class id with a label and a drawable resource.
 * getById looks an id up in whichever table the caller passes, and canUpload checks an extension
 * against the allowed list.
 */
package com.solrano.sendtopic.bean;

import com.solrano.sendtopic.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Resource categories with their icons: software (typeid 101) class ids 1-17, games (typeid 102)
 * class ids 11-24, 0 for all; and the file types that may be uploaded.
 */
public class Constant {
	/**
	 * Entries stay in insertion order, so id 0 is the last element of each table.
	 */
	public static List<Music> appList = new ArrayList<Music>();
	/**
	 * Ids 11 to 17 appear in both tables with different entries, so the caller must choose the
	 * right table before calling getById.
	 */
	public static List<Music> gameList = new ArrayList<Music>();

	/**
	 * Lower-case extensions without the dot. Matching is exact, so upper-case or dotted input does
	 * not match.
	 */
	private static final List<String> UPLOAD_EXT = Arrays.asList("jpg", "jpeg",
			"png", "gif", "bmp", "mp3", "wma", "wav", "amr", "mp4", "3gp", "avi",
			"rm", "rmvb", "apk", "zip", "rar", "txt", "doc", "pdf");

	static {
		appList.add(new Music(1, "系统工具", R.drawable.ace_default_logo_system_img));
		appList.add(new Music(2, "影音播放", R.drawable.ace_default_logo_video_img));
		appList.add(new Music(3, "聊天社交", R.drawable.ace_default_logo_sociality_img));
		appList.add(new Music(4, "桌面主题", R.drawable.ace_default_logo_desktop_img));
		appList.add(new Music(5, "输入法", R.drawable.ace_default_logo_input_img));
		appList.add(new Music(6, "通讯短信", R.drawable.ace_default_logo_message_img));
		appList.add(new Music(7, "网络浏览", R.drawable.ace_default_logo_network_img));
		appList.add(new Music(8, "地图导航", R.drawable.ace_default_logo_navigation_img));
		appList.add(new Music(9, "拍照美化", R.drawable.ace_default_logo_photo_img));
		appList.add(new Music(10, "阅读", R.drawable.ace_default_logo_read_img));
		appList.add(new Music(11, "生活", R.drawable.ace_default_logo_life_img));
		appList.add(new Music(12, "理财", R.drawable.ace_default_logo_finance_img));
		appList.add(new Music(13, "办公", R.drawable.ace_default_logo_office_img));
		appList.add(new Music(14, "安全", R.drawable.ace_default_logo_secure_img));
		appList.add(new Music(15, "资讯", R.drawable.ace_default_logo_information_img));
		appList.add(new Music(16, "文件管理", R.drawable.ace_default_logo_file_img));
		appList.add(new Music(17, "其他", R.drawable.ace_default_logo_other_img));
		appList.add(new Music(0, "全部", R.drawable.ace_default_logo_total_img));

		gameList.add(new Music(11, "休闲益智", R.drawable.game_ace_default_logo_intelligence_img));
		gameList.add(new Music(12, "动作射击", R.drawable.game_ace_default_logo_action_img));
		gameList.add(new Music(13, "棋牌桌游", R.drawable.game_ace_default_logo_chess_img));
		gameList.add(new Music(14, "冒险", R.drawable.game_ace_default_logo_adventure_img));
		gameList.add(new Music(15, "养成", R.drawable.game_ace_default_logo_develop_img));
		gameList.add(new Music(16, "飞行", R.drawable.game_ace_default_logo_flight_img));
		gameList.add(new Music(17, "模拟", R.drawable.game_ace_default_logo_imitate_img));
		gameList.add(new Music(18, "赛车", R.drawable.game_ace_default_logo_racing_img));
		gameList.add(new Music(19, "角色扮演", R.drawable.game_ace_default_logo_role_img));
		gameList.add(new Music(20, "射击", R.drawable.game_ace_default_logo_shoot_img));
		gameList.add(new Music(21, "体育", R.drawable.game_ace_default_logo_sports_img));
		gameList.add(new Music(22, "策略", R.drawable.game_ace_default_logo_strategy_img));
		gameList.add(new Music(23, "塔防", R.drawable.game_ace_default_logo_tower_img));
		gameList.add(new Music(24, "其他", R.drawable.game_ace_default_logo_other_img));
		gameList.add(new Music(0, "全部", R.drawable.game_ace_default_logo_total_img));
	}

	/** The category of that class id in list, or null. */
	public static Music getById(int classid, List<Music> list) {
		// A null table gives null rather than throwing.
		if (list == null) {
			return null;
		}
		for (Music m : list) {
			// A linear search that returns the first match. For example, getById(12, gameList)
			// gives the game entry with id 12, while an id in neither range gives null.
			if (m.classid == classid) {
				return m;
			}
		}
		return null;
	}

	/** Whether a file of this (lower-case, dot-less) extension may be uploaded. */
	public static boolean canUpload(String ext) {
		// Null gives false. contains compares with equals, so "jpg" is true while "JPG" and ".jpg"
		// are false.
		return ext != null && UPLOAD_EXT.contains(ext);
	}
}
