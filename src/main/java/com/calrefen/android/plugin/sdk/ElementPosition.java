package com.calrefen.android.plugin.sdk;

/**
 * Corner a custom element is placed in.
 */
enum ElementPosition {
	NONE, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
