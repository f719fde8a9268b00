/*
 * Holds public fields only, added to the size and placement inherited from YuMeOverlayInfo.
 */
package com.calrefen.android.plugin.sdk;

/**
 * A countdown timer overlay.
 */
public class YuMeTimerInfo extends YuMeOverlayInfo {

	public int timerID;
	public String backgroundImgURL;
	public int duration;
	public int textColor;
}
