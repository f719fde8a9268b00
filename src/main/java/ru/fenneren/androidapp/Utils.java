package ru.fenneren.androidapp;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {
	/** Debug builds read the test channel list and replace the ad lists; the shipped app has false. */
	public static final boolean IS_DEBUG = false;
	/** Suffix of the analytics event categories ("MainActivity_v" + ANALYTICS_VERSION). */
	public static final String ANALYTICS_VERSION = "3.0";

	/**
	 * Requests a tracking URL on a thread of its own and ignores the answer; failures are only
	 * logged.
	 */
	public static void trackUrl(final String url) {
		Log.d("tvapp", "Utils.trackUrl(): " + url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					Log.d("tvapp", "Utils.trackUrl(): " + connection.getResponseCode() + " " + url);
					connection.disconnect();
				} catch (Exception e) {
					Log.d("tvapp", "Utils.trackUrl(): " + e + " " + url);
				}
			}
		}).start();
	}
}
