package com.solrano.sjbj.util;

import java.io.File;

/** File helpers. */
public class FileHelp {

	/**
	 * Deletes everything inside the directory path (sub-directories included) and keeps the
	 * directory itself; a plain file is deleted. Returns false when something could not be
	 * deleted or the path does not exist.
	 */
	public boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File f = new File(path);
		if (!f.exists()) {
			return false;
		}
		if (f.isFile()) {
			return f.delete();
		}
		return deleteChildren(f);
	}

	private boolean deleteChildren(File dir) {
		boolean ok = true;
		File[] files = dir.listFiles();
		if (files == null) {
			return ok;
		}
		for (File child : files) {
			if (child.isDirectory()) {
				ok &= deleteChildren(child);
			}
			ok &= child.delete();
		}
		return ok;
	}
}
