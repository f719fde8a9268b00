package com.calrefen.android.plugin.sdk;

/**
 * Network connection type; its ordinal is what the ad request sends.
 */
public enum YuMeConnectionType {
	NONE, WIFI, CELLULAR
}
