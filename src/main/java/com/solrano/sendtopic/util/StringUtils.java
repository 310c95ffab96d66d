package com.solrano.sendtopic.util;

import com.solrano.sendtopic.file.FileCategoryHelper;

/** Text checks. */
public class StringUtils {
	/** Whether the path names a picture (by its extension). */
	public static boolean isPicFile(String path) {
		return FileCategoryHelper.getCategoryFromPath(path) == FileCategoryHelper.FileCategory.Picture;
	}
}
