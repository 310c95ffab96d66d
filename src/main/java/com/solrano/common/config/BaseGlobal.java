package com.solrano.common.config;

/** Global app identity that the maker's libraries read when they build requests. */
public class BaseGlobal {
	private static String softId = "";
	private static String version = "";
	private static String channelKey = "";

	public static void setSoftId(String _softId) {
		softId = _softId == null ? "" : _softId;
	}

	public static String getSoftId() {
		return softId;
	}

	public static void setVersion(String _version) {
		version = _version == null ? "" : _version;
	}

	public static void setChannelKey(String _channelKey) {
		channelKey = _channelKey == null ? "" : _channelKey;
	}
}
