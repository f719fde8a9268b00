package com.calrefen.android.plugin.sdk;

import android.util.Log;

/**
 * The plug-in's log, one shared instance writing to the Android log. The short names (d, i, e)
 * are the same levels as debug, info and error.
 */
final class Logger {
	private static final String TAG = "YuMePlugin";
	private static final Logger INSTANCE = new Logger();

	static Logger getInstance() {
		return INSTANCE;
	}

	final void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	final void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	final void warn(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	final void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	final void d(String msg) {
		debug(msg);
	}

	final void i(String msg) {
		info(msg);
	}

	final void e(String msg) {
		error(msg);
	}
}
