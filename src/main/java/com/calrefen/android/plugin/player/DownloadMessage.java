/*
 * Carries the result of one overlay download, with its url, response code, decoded bitmap and raw
 * bytes, in Message.obj.
 */
package com.calrefen.android.plugin.player;

import android.graphics.Bitmap;

/**
 * Result of one overlay download, carried in Message.obj (what 1: failed, 2: done).
 */
final class DownloadMessage {
    /**
     * These are values for Message.what and say how to read the fields below.
     */
    static final int FAILED = 1;
    static final int DONE = 2;

    private final String url;
    private final int responseCode;
    /**
     * The bitmap and the raw bytes are stored as given; nothing here requires either of them to be
     * set.
     */
    private final Bitmap bitmap;
    private final byte[] data;

    DownloadMessage(String url, int responseCode, Bitmap bitmap, byte[] data) {
        this.url = url;
        this.responseCode = responseCode;
        this.bitmap = bitmap;
        this.data = data;
    }

    String getUrl() {
        return url;
    }

    int getResponseCode() {
        return responseCode;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    byte[] getData() {
        return data;
    }
}
