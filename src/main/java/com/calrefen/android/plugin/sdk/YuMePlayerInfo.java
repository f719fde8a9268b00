package com.calrefen.android.plugin.sdk;

/**
 * Size and version of the ad player.
 */
public class YuMePlayerInfo {

	public int width;
	public int height;
	public String version;
}
