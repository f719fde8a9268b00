package com.calrefen.android.plugin.sdk;

import java.util.HashMap;

/**
 * One ad of a playlist as the parser builds it: its kind, creative, trackers, slates or custom
 * elements, surveys and viewability tracker.
 */
final class Ad {

	int id;

	/** Fetched for prefetch (PF) rather than for streaming. */
	boolean isPF;
	boolean isImage;
	boolean isMraid;
	boolean isVpaid;

	/** The ad is made of slates (Extension Slates). */
	boolean isSlate;
	Slates slates;

	/** The ad has custom elements shown as overlays (Extension CustomElements). */
	boolean overlaysEnabled;
	CustomElements customElements;

	/** Two slates linked by a tap on the first: click to video. */
	boolean clickThrough;

	AdContent adContent;
	AdCreative creative;

	/** Url chosen for the ad in advance; empty means choose from the creative. */
	String url;
	/** Url of the banner media file chosen. */
	String mediaUrl;

	TrackingEvents trackingEvents;
	HashMap<String, Survey> surveys;
	ViewabilityInfo viewability;
	boolean macrosSupported;
}
