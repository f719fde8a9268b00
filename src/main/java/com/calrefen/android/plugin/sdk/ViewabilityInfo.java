/*
 * Plain holder of an ad's MRC viewability settings and the state of its measurement: each field
 * has one getter and one setter that stores the value as given, with no range checks, no values
 * derived from other fields and no synchronization.
 */
package com.calrefen.android.plugin.sdk;

/**
 * MRC viewability of an ad (Extension ViewabilityTracker): the viewable percentage and duration
 * it needs, the tracker url, and the state of its measurement.
 */
final class ViewabilityInfo {

	/**
	 * Stored as given; nothing here keeps it within 0 to 100.
	 */
	private int minReqMRCPercentage;
	private int minReqMRCDurationSecs;
	private String mrcTracker;
	/**
	 * Both flags start false until a caller sets them; nothing here ties them to the tracker url
	 * or the required percentage.
	 */
	private boolean bTrackerHit;
	private boolean bIsMeasurable;
	private int curQuartileProgress;
	/**
	 * Starts as NONE, so the getter returns null only after a caller stores null.
	 */
	private MrcReasonCode mrcReasonCode = MrcReasonCode.NONE;

	final int getMinReqMRCPercentage() {
		return minReqMRCPercentage;
	}

	final void setMinReqMRCPercentage(int minReqMRCPercentage) {
		this.minReqMRCPercentage = minReqMRCPercentage;
	}

	final int getMinReqMRCDurationSecs() {
		return minReqMRCDurationSecs;
	}

	final void setMinReqMRCDurationSecs(int minReqMRCDurationSecs) {
		this.minReqMRCDurationSecs = minReqMRCDurationSecs;
	}

	final String getMRCTracker() {
		return mrcTracker;
	}

	final void setMRCTracker(String mrcTracker) {
		this.mrcTracker = mrcTracker;
	}

	final boolean isbTrackerHit() {
		return bTrackerHit;
	}

	final void setbTrackerHit(boolean bTrackerHit) {
		this.bTrackerHit = bTrackerHit;
	}

	final boolean isbIsMeasurable() {
		return bIsMeasurable;
	}

	final void setbIsMeasurable(boolean bIsMeasurable) {
		this.bIsMeasurable = bIsMeasurable;
	}

	final int getCurQuartileProgress() {
		return curQuartileProgress;
	}

	final void setCurQuartileProgress(int curQuartileProgress) {
		this.curQuartileProgress = curQuartileProgress;
	}

	final MrcReasonCode getMRCReasonCode() {
		return mrcReasonCode;
	}

	final void setMRCReasonCode(MrcReasonCode mrcReasonCode) {
		this.mrcReasonCode = mrcReasonCode;
	}
}
