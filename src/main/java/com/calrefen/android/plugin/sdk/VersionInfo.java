package com.calrefen.android.plugin.sdk;

/**
 * Versions of the plug-in and of the SDK it is built for, as sent in ad requests.
 */
final class VersionInfo {

	private static final String VERSION = "4.1.0.0";
	private static final String SDK_VERSION = "4.1.0.0";

	private VersionInfo() {
	}

	static String getVersion() {
		return VERSION;
	}

	static String getSdkVersion() {
		return SDK_VERSION;
	}
}
