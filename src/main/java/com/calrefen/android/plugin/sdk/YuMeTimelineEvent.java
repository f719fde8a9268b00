package com.calrefen.android.plugin.sdk;

/**
 * A point on the ad's timeline the player reports back by id: a second or a playback percentage.
 */
public class YuMeTimelineEvent {

	public YuMeTimelineEventType eEventType;
	public int eventId;
	public int value;
}
