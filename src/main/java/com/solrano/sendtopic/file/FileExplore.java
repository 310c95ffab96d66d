package com.solrano.sendtopic.file;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists storage volumes and folders. Hidden entries (names starting with ".") are left out;
 * folders come first, then files, each by name.
 */
public class FileExplore {

	/** The mounted storage volumes: the primary external storage, then SECONDARY_STORAGE entries. */
	public static List<String> searchSdcard() {
		List<String> list = new ArrayList<String>();
		File primary = Environment.getExternalStorageDirectory();
		if (primary != null && primary.isDirectory()) {
			list.add(primary.getAbsolutePath());
		}
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null) {
			for (String p : secondary.split(":")) {
				File f = new File(p);
				if (f.isDirectory() && f.canRead() && !list.contains(f.getAbsolutePath())) {
					list.add(f.getAbsolutePath());
				}
			}
		}
		return list;
	}

	/** Replaces out with the folders and files in dir. */
	public static void refreshFileList(String dir, List<FileInfo> out) {
		list(dir, out, false);
	}

	/** Replaces out with the folders in dir (for picking a folder). */
	public static void refreshDirList(String dir, List<FileInfo> out) {
		list(dir, out, true);
	}

	private static void list(String dir, List<FileInfo> out, boolean dirsOnly) {
		List<FileInfo> result = new ArrayList<FileInfo>();
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().startsWith(".") || (dirsOnly && !f.isDirectory())) {
					continue;
				}
				FileInfo info = new FileInfo();
				info.filePath = f.getAbsolutePath();
				info.fileName = f.getName();
				info.IsDir = f.isDirectory();
				info.ModifiedDate = f.lastModified();
				if (info.IsDir) {
					String[] children = f.list();
					int n = 0;
					if (children != null) {
						for (String c : children) {
							if (!c.startsWith(".")) {
								n++;
							}
						}
					}
					info.Count = n;
				} else {
					info.fileSize = f.length();
				}
				result.add(info);
			}
		}
		Collections.sort(result, new Comparator<FileInfo>() {
			@Override
			public int compare(FileInfo a, FileInfo b) {
				if (a.IsDir != b.IsDir) {
					return a.IsDir ? -1 : 1;
				}
				return a.fileName.compareToIgnoreCase(b.fileName);
			}
		});
		synchronized (out) {
			out.clear();
			out.addAll(result);
		}
	}
}
