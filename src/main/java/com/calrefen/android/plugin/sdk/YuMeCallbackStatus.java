package com.calrefen.android.plugin.sdk;

/**
 * Result of a callback.
 */
public enum YuMeCallbackStatus {
	OK, ERROR
}
