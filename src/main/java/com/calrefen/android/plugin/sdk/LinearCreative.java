package com.calrefen.android.plugin.sdk;

/**
 * A Linear of the playlist: the AdID of its Creative, its media files, duration and trackers.
 */
final class LinearCreative {

	String adId = "";
	AdCreative creative;
	Duration duration;
	TrackingEvents trackingEvents;
}
