package com.calrefen.android.plugin.sdk;

/**
 * User and player events reported by the player.
 */
public enum YuMePlayerEventType {
	EXPAND, COLLAPSE, CLOSE, PAUSE, RESUME, ACCEPT_INVITATION, SKIP, MUTE, UNMUTE
}
