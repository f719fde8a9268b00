/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk;

public enum YuMeAdStatus {
	NONE, REQUEST_FAILED, PLAYBACK_SUCCESS, PLAYBACK_FAILED
}
