package com.solrano.frame.reporterror;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;

/** Saves crash reports for ErrorAdo to send later. */
public class ErrorUtil {
	/**
	 * Writes bean as JSON to dirPath/fileName (folders made as needed), replacing an older report.
	 * False when it cannot be written.
	 */
	public static boolean save(String dirPath, String fileName, ErrorBean bean) {
		if (dirPath == null || fileName == null || bean == null) {
			return false;
		}
		try {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			try {
				out.write(new Gson().toJson(bean).getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
