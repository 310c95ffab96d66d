package com.solrano.sendtopic.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/** The files picked for upload, keyed by their path. */
public class CAPP {
	public static Map<String, CFileM> uploadfileMap = new LinkedHashMap<String, CFileM>();

	public static void addUploadList(CFileM file) {
		uploadfileMap.put(file.filepathandName, file);
	}
}
