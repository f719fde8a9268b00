package com.calrefen.android.plugin.sdk;

/**
 * A Linear's Duration, in seconds.
 */
final class Duration {

	private int seconds;

	final int getSeconds() {
		return seconds;
	}

	final void setSeconds(int seconds) {
		this.seconds = seconds;
	}
}
