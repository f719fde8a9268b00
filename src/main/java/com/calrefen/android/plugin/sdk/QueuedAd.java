package com.calrefen.android.plugin.sdk;

import com.calrefen.android.sdk.YuMeAdBlockType;

/**
 * An ad held for a later ad block, known by its guid.
 */
final class QueuedAd {

	private final YuMeAdBlockType adBlockType;
	private final String adGuid;

	QueuedAd(YuMeAdBlockType adBlockType, String adGuid) {
		this.adBlockType = adBlockType;
		this.adGuid = adGuid;
	}

	final YuMeAdBlockType getAdBlockType() {
		return adBlockType;
	}

	final String getAdGuid() {
		return adGuid;
	}
}
