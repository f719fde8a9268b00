/*
 * Holds public fields only, added to the size and placement inherited from YuMeOverlayInfo.
 */
package com.calrefen.android.plugin.sdk;

/**
 * An image overlay.
 */
public class YuMeImageInfo extends YuMeOverlayInfo {

	public int imageID;
	public String imageURL;
	public boolean bIsClickable;
	public boolean bDisplayAlsoAsZoneOverlay;
}
