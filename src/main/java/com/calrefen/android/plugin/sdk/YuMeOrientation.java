package com.calrefen.android.plugin.sdk;

/**
 * Orientations an ad may be shown in.
 */
public enum YuMeOrientation {
	NONE, PORTRAIT_LANDSCAPE, PORTRAIT_ONLY, LANDSCAPE_ONLY
}
