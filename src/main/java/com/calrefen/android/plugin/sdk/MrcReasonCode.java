package com.calrefen.android.plugin.sdk;

/**
 * Why an ad unit is not measurable for MRC viewability; logged by ordinal.
 */
enum MrcReasonCode {
	NONE, MRAID, PLAINIMAGE
}
