/*
 * Downloads a url with a blocking GET and returns the body on the main thread. download starts a
 * thread named PlayerDownload that calls fetch and decodes the bytes into a Bitmap. It then posts
 * a Message carrying a DownloadMessage to the given OverlayManager's handleMessage through a
 * main-looper Handler. Other classes call fetch directly from their own background threads, since
 * it waits on the network.
 */
package com.calrefen.android.plugin.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the player's remote images on a background thread. Overlay results go back to the
 * OverlayManager on the main thread as a DownloadMessage.
 */
final class HttpModule {
    private final Logger logger = Logger.getInstance();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    void download(final String url, final OverlayManager target) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A one-element array lets fetch pass back the response code along with the body;
                // it stays 0 when no response arrives.
                int[] code = new int[1];
                byte[] data = fetch(url, code);
                // decodeByteArray returns null for bytes that are not an image, so a DONE message
                // can still carry a null bitmap next to the raw data.
                Bitmap bitmap = (data != null) ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
                final Message msg = Message.obtain();
                msg.what = (data != null) ? DownloadMessage.DONE : DownloadMessage.FAILED;
                msg.obj = new DownloadMessage(url, code[0], bitmap, data);
                // Posting to the main-looper handler makes handleMessage run on the UI thread,
                // where the overlay views may be changed.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        target.handleMessage(msg);
                    }
                });
            }
        }, "PlayerDownload").start();
    }

    /**
     * The body of a GET, or null on failure; code[0] gets the response code (0 without one).
     */
    byte[] fetch(String url, int[] code) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each phase gets 15 s, so a stalled server ends in an IOException caught below
            // instead of blocking this thread forever.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // getResponseCode sends the request; any status but 200 counts as a failure, including
            // other 2xx codes.
            code[0] = conn.getResponseCode();
            if (code[0] != HttpURLConnection.HTTP_OK) {
                logger.error("Download failed: " + StringUtils.shortName(url) + ", Response Code: " + code[0]);
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            logger.error("Download failed: " + StringUtils.shortName(url) + ": " + e);
            return null;
        } finally {
            // Runs on every exit path, including the early return for a non-200 code.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
