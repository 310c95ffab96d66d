package com.solrano.sendtopic.file;

/** File name helpers. */
public class FileUtil {
	/** The last segment of a path ("/a/b/c.txt" gives "c.txt", "/a/b/" gives "b"). */
	public static String getNameFromFilepath(String filepath) {
		if (filepath == null) {
			return "";
		}
		String p = filepath;
		while (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		int i = p.lastIndexOf('/');
		return i < 0 ? p : p.substring(i + 1);
	}
}
