/*
 * Writes the banner widget's messages to the Android log under one fixed tag, through a single
 * shared instance: log at debug level, logError and error at error level, error turning a null
 * message into the text "null".
 */
package com.calrefen.android.plugin.banner;

import android.util.Log;

/**
 * The banner widget's logger, writing to the Android log.
 */
final class AdLog
{
    private static final String TAG = "YuMeAdWidget";
    private static final AdLog instance = new AdLog();

    static AdLog getInstance()
    {
        return instance;
    }

    void log(String message)
    {
        Log.d(TAG, message);
    }

    void logError(String message)
    {
        Log.e(TAG, message);
    }

    void error(String message)
    {
        Log.e(TAG, String.valueOf(message));
    }
}
