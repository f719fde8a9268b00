package com.calrefen.android.plugin.sdk;

/**
 * Raised by the plug-in's interface methods on bad input or state.
 */
public class YuMePluginException extends Exception {

	private static final long serialVersionUID = 1L;

	public YuMePluginException(String message) {
		super(message);
	}
}
