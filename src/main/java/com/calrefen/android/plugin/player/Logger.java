package com.calrefen.android.plugin.player;

import android.util.Log;

/**
 * The player's log, one shared instance writing to the Android log.
 */
final class Logger {
    private static final String TAG = "YuMePlayer";
    private static final Logger INSTANCE = new Logger();

    static Logger getInstance() {
        return INSTANCE;
    }

    void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
