package com.calrefen.android.plugin.sdk;

/**
 * A timeline event given to the player, and whether it has fired.
 */
final class TimelineEntry
{
	YuMeTimelineEvent event = null;
	boolean fired = false;
}
