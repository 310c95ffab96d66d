package com.solrano.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Stream helpers for the API clients. */
public class StreamUtil {

	/** Reads the whole stream as UTF-8 and closes it. Never throws: null or a read error gives "". */
	public static String getStreamString(InputStream in) {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}
}
