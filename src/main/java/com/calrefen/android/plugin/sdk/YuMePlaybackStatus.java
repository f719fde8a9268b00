package com.calrefen.android.plugin.sdk;

/**
 * How the play of an ad ended.
 */
public enum YuMePlaybackStatus {
	COMPLETED, FAILED, INTERRUPTED, TIMED_OUT
}
