package com.calrefen.android.plugin.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Macros a playlist defines for an ad (Extension Macros/Macro), by ad id.
 */
final class Macros {

	private static final Map<String, Map<String, String>> macros = new HashMap<String, Map<String, String>>();

	private Macros() {
	}

	static synchronized void addMacro(String name, String value, String adId) {
		Map<String, String> adMacros = macros.get(adId);
		if (adMacros == null) {
			adMacros = new HashMap<String, String>();
			macros.put(adId, adMacros);
		}
		adMacros.put(name, value);
	}
}
