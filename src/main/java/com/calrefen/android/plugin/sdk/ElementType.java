package com.calrefen.android.plugin.sdk;

/**
 * Kind of a custom element of a slate or ad.
 */
enum ElementType {
	ZONE_OVERLAY, TIMER, FLIP_ACTION, BUTTONS_ICONS, DISPLAY, CONTROL
}
