package com.calrefen.android.plugin.sdk;

/**
 * Corner region of the ad view an overlay is anchored to.
 */
public enum YuMeImageRegion {
	NONE, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
