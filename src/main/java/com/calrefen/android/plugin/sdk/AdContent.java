package com.calrefen.android.plugin.sdk;

/**
 * The ad's own data from the playlist: ids, duration, creative data (AdParameters), orientation,
 * expiration and whether it is an active ad (control bar with timer and overlays).
 */
final class AdContent {

	/** Active ad: shown with the control bar, timer and custom element overlays. */
	boolean active;
	YuMeOrientation orientation = YuMeOrientation.NONE;

	private String adId;
	private String tag;
	private String placement;
	private String creativeData;
	private int duration;
	private int expirationTime = -1;
	private boolean displayMoreInfo;
	private boolean skippable;

	final String getAdId() {
		return adId;
	}

	final void setAdId(String adId) {
		this.adId = adId;
	}

	/** Id the ad is reported under (errors, viewability). */
	final String getTag() {
		return tag;
	}

	final void setTag(String tag) {
		this.tag = tag;
	}

	final String getPlacement() {
		return placement;
	}

	final void setPlacement(String placement) {
		this.placement = placement;
	}

	final String getCreativeData() {
		return creativeData;
	}

	final void setCreativeData(String creativeData) {
		this.creativeData = creativeData;
	}

	final int getDuration() {
		return duration;
	}

	final void setDuration(int duration) {
		this.duration = duration;
	}

	/** Seconds; negative while unset. */
	final int getExpirationTime() {
		return expirationTime;
	}

	final void setExpirationTime(int expirationTime) {
		this.expirationTime = expirationTime;
	}

	final void setDisplayMoreInfo(boolean displayMoreInfo) {
		this.displayMoreInfo = displayMoreInfo;
	}

	final boolean isSkippable() {
		return skippable;
	}
}
