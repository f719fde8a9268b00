package com.calrefen.android.plugin.sdk;

/**
 * Where an overlay is drawn: in a zone over the ad or in the control bar.
 */
public enum YuMeOverlayType {
	NONE, ZONE_OVERLAY, CONTROL_BAR_OVERLAY
}
