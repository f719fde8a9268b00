package com.calrefen.android.plugin.sdk;

/**
 * What image and timer overlays have in common: content type, visibility at start, size and place.
 */
public class YuMeOverlayInfo {

	public String mimeType;
	public boolean bIsVisibleAtStart;
	public int widthPercent;
	public int heightPercent;
	public int xPercent;
	public int yPercent;
	public int zIndex;
	public YuMeImageRegion eRegion;
	public int positionInRegion;
	public int width;
	public int height;
	public YuMeOverlayType eType;
}
