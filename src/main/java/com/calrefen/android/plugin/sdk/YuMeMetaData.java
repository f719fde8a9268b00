package com.calrefen.android.plugin.sdk;

/**
 * Media file data of a base asset.
 */
public class YuMeMetaData {

	public String mimeType;
	public int bitrate;
	public YuMePlayMode ePlayMode;
	public int width;
	public int height;
	public boolean bIsScalable;
	public boolean bMaintainAspectRatio;
}
