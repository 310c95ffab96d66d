/*
 * Maps a path to a FileCategory by its extension, which Util.getEXTByUrl takes from after the last
 * dot and which is lower-cased so "PHOTO.JPG" counts as a Picture. The lists are checked in the
 * order picture, music, video, apk, zip, doc, and anything else is Other.
 */
package com.solrano.sendtopic.file;

import com.solrano.sendtopic.util.Util;

import java.util.Arrays;
import java.util.List;

/** The kind of a file, from its extension. */
public class FileCategoryHelper {
	public enum FileCategory {
		Picture, Music, Video, Apk, Zip, Doc, Other
	}

	private static final List<String> PICTURE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> MUSIC = Arrays.asList("mp3", "wma", "wav", "amr", "ogg", "aac", "mid");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "rm", "rmvb", "mkv", "flv", "wmv");
	private static final List<String> ZIP = Arrays.asList("zip", "rar", "7z", "gz");
	private static final List<String> DOC = Arrays.asList("txt", "doc", "docx", "pdf", "xls", "ppt");

	/**
	 * "a.tar.gz" yields only "gz" and so is a Zip, since the text after the last dot is taken.
	 */
	public static FileCategory getCategoryFromPath(String path) {
		String ext = Util.getEXTByUrl(path).toLowerCase();
		if (PICTURE.contains(ext)) {
			return FileCategory.Picture;
		} else if (MUSIC.contains(ext)) {
			return FileCategory.Music;
		} else if (VIDEO.contains(ext)) {
			return FileCategory.Video;
		} else if ("apk".equals(ext)) {
			return FileCategory.Apk;
		} else if (ZIP.contains(ext)) {
			return FileCategory.Zip;
		} else if (DOC.contains(ext)) {
			return FileCategory.Doc;
		}
		// A name with no dot gives an empty extension, which no list holds, so it ends here.
		return FileCategory.Other;
	}
}
