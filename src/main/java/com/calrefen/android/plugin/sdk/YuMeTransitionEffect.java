package com.calrefen.android.plugin.sdk;

/**
 * Effect shown when flipping between slates.
 */
public enum YuMeTransitionEffect {
	NONE, FLIP
}
