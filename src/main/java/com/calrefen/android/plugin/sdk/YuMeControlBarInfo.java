package com.calrefen.android.plugin.sdk;

/**
 * Control bar shown over an ad.
 */
public class YuMeControlBarInfo {

	public boolean bIsVisibleAtStart;
	public int height;
	public int elementSpacing;
}
