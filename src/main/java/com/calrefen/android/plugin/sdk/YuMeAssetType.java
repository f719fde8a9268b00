package com.calrefen.android.plugin.sdk;

/**
 * Kind of a base asset handed to the player.
 */
public enum YuMeAssetType {
	NONE, VIDEO, IMAGE, MRAID, VPAID
}
