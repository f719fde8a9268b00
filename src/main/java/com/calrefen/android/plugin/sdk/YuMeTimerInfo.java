package com.calrefen.android.plugin.sdk;

/**
 * A countdown timer overlay.
 */
public class YuMeTimerInfo {

	public int timerID;
	public String backgroundImgURL;
	public String mimeType;
	public boolean bIsVisibleAtStart;
	public int duration;
	public int widthPercent;
	public int heightPercent;
	public int xPercent;
	public int yPercent;
	public int zIndex;
	public YuMeImageRegion eRegion;
	public int positionInRegion;
	public int width;
	public int height;
	public int textColor;
	public YuMeOverlayType eType;
}
