package com.calrefen.android.plugin.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Viewability parameters of each ad (by its tag), kept for the macros of its trackers.
 */
final class ViewabilityLogger {

	private static final Map<String, Map<String, String>> params = new HashMap<String, Map<String, String>>();

	private ViewabilityLogger() {
	}

	static synchronized void putParam(String name, String value, String adTag) {
		Map<String, String> adParams = params.get(adTag);
		if (adParams == null) {
			adParams = new HashMap<String, String>();
			params.put(adTag, adParams);
		}
		adParams.put(name, value);
		Logger.getInstance().debug("Viewability param (" + adTag + "): " + name + "=" + value);
	}
}
