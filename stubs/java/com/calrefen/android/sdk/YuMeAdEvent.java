/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk;

public enum YuMeAdEvent {
	AD_READY_TO_PLAY, AD_NOT_READY, AD_PLAYING, AD_COMPLETED, AD_CLICKED
}
