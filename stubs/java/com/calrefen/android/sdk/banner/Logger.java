/* Stand-in for the ad SDK (com.calrefen.android.sdk.banner), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk.banner;

import android.util.Log;

/** The SDK's banner log, written to the Android log. */
public class Logger {
	private static final String TAG = "YuMeSDK";
	private static final Logger instance = new Logger();

	public static Logger getInstance() {
		return instance;
	}

	public void debug(String msg) {
		Log.d(TAG, msg);
	}

	public void info(String msg) {
		Log.i(TAG, msg);
	}

	public void error(String msg) {
		Log.e(TAG, msg);
	}
}
