package com.calrefen.android.plugin.sdk;

import java.util.HashMap;

/**
 * Playback state of one base asset: its ad info, timeline events, shown countdown ticks and
 * whether it takes taps and swipes.
 */
final class AssetEntry
{
	YuMeAdInfo info = null;
	HashMap<Integer, TimelineEntry> timelineEntries = null;
	HashMap<Integer, Integer> countdownShown = null;
	boolean clickable = false;
	boolean swipable = false;
	boolean playStarted = false;
}
