package com.calrefen.android.plugin.sdk;

import android.net.Uri;

import java.util.Map;

/**
 * String and URL helpers of the plug-in.
 */
final class StringUtils {

	private static final String FILE_SCHEME = "file://";

	private StringUtils() {
	}

	static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * True for a string holding more than white space.
	 */
	static boolean isValid(String s) {
		return s != null && s.trim().length() > 0;
	}

	/**
	 * The number in the string, or 0 when it holds none.
	 */
	static int toInt(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String toLogString(String s) {
		return s != null ? s : "null";
	}

	/**
	 * The decoded value of a query parameter of the URL, or null when it has none.
	 */
	static String getQueryParameter(String url, String name) {
		if (!isNotEmpty(url) || !isNotEmpty(name)) {
			return null;
		}
		try {
			return Uri.parse(url).getQueryParameter(name);
		} catch (Exception e) {
			return null;
		}
	}

	static boolean isLocalFile(String url) {
		return url != null && (url.startsWith(FILE_SCHEME) || url.startsWith("/"));
	}

	/**
	 * A file URL as a plain path; other values are returned as they are.
	 */
	static String toFilePath(String url) {
		if (url != null && url.startsWith(FILE_SCHEME)) {
			return url.substring(FILE_SCHEME.length());
		}
		return url;
	}

	static String toLocalUrl(String path) {
		if (path == null || path.startsWith(FILE_SCHEME)) {
			return path;
		}
		return FILE_SCHEME + path;
	}

	static boolean isHttpUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/**
	 * The local path stored for a remote URL, or null when it has not been stored.
	 */
	static String findLocalUrl(Map<String, String> localUrls, String url) {
		if (localUrls == null || url == null) {
			return null;
		}
		return localUrls.get(url);
	}
}
