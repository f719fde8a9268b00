/* Stand-in for the AdBuddiz ad SDK, an ad service no registry serves: not the real library, only the members this project calls; it shows no ad. */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.util.Log;

/** Records the calls, so a run or a test can see them. */
public class AdBuddiz {
	public static String publisherKey;
	public static boolean testMode;
	public static AdBuddizLogLevel logLevel;
	public static int cacheAdsCount;
	public static int showAdCount;

	public static void setPublisherKey(String key) {
		publisherKey = key;
	}

	public static void setTestModeActive() {
		testMode = true;
	}

	public static void setLogLevel(AdBuddizLogLevel level) {
		logLevel = level;
	}

	public static void cacheAds(Activity activity) {
		cacheAdsCount++;
	}

	public static void showAd(Activity activity) {
		showAdCount++;
		Log.d("AdBuddiz", "showAd #" + showAdCount + " in " + activity.getClass().getName());
	}
}
