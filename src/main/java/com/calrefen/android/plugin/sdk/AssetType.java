package com.calrefen.android.plugin.sdk;

/**
 * Kind of an asset selected for a slate or prefetch.
 */
enum AssetType {
	NONE, VIDEO, IMAGE
}
