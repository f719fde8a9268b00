package com.calrefen.android.plugin.sdk;

/**
 * A survey of an ad (Extension Survey): its position (pre_ad or post_ad, also its id), url and
 * timeouts in seconds. Values the playlist leaves out keep these defaults.
 */
final class Survey {

	String id = AdPlaybackManager.PRE_AD_TYPE;
	String provider;
	String url;
	/** Timeout of the survey playlist request. */
	int timeout = 5;
	/** Time the survey has to load and be shown. */
	int shownInterval = 10;
	/** Time without user interaction after which the survey ends. */
	int interactionInterval = 30;
	/** Time the survey may stay shown in all. */
	int completeInterval = 60;
}
