package com.calrefen.android.plugin.sdk;

/**
 * How a click URL is opened.
 */
public enum YuMeClickType {
	NONE
}
