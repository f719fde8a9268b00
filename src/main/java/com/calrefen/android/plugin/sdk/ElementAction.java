package com.calrefen.android.plugin.sdk;

/**
 * What a custom element does when tapped.
 */
enum ElementAction {
	NONE, REPLAY, PLAY, PAUSE, FLIP, MOREINFO, TIMER, GOTOURL, LINKTOSLATE, CLOSEAD, CALL, CALENDAR
}
