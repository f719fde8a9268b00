package com.calrefen.android.plugin.sdk;

/**
 * Kind of device the plug-in runs on.
 */
public enum YuMeDeviceType {
	PHONE, TABLET, TELEVISION
}
