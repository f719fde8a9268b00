package com.calrefen.android.plugin.sdk;

/**
 * An image overlay.
 */
public class YuMeImageInfo {

	public int imageID;
	public String imageURL;
	public String mimeType;
	public boolean bIsVisibleAtStart;
	public int widthPercent;
	public int heightPercent;
	public int xPercent;
	public int yPercent;
	public int zIndex;
	public boolean bIsClickable;
	public YuMeImageRegion eRegion;
	public int positionInRegion;
	public boolean bDisplayAlsoAsZoneOverlay;
	public int width;
	public int height;
	public YuMeOverlayType eType;
}
