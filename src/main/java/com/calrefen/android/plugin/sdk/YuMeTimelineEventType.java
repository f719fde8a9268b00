package com.calrefen.android.plugin.sdk;

/**
 * Kind of timeline event: a tick (NONE), an absolute second, or a playback percentage.
 */
public enum YuMeTimelineEventType {
	NONE, ABSOLUTE_TIME_IN_SECONDS, PLAYBACK_PERCENTAGE
}
