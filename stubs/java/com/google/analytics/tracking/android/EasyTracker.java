/* Stand-in for Google Analytics v3 (EasyTracker), which no registry serves: not the real library, only the members this project calls. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One shared tracker. Each hit (event or activity start/stop) is logged and kept in {@link #hits},
 * so a run or a test can see what the app reported.
 */
public class EasyTracker {
	private static EasyTracker instance;

	/** Hits in the order they were sent. */
	public static final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity) {
		send(new MapBuilder().set(MapBuilder.HIT_TYPE, "appview").set(MapBuilder.SCREEN_NAME, activity.getClass().getName()).build());
	}

	public void activityStop(Activity activity) {
		Log.d("EasyTracker", "activityStop: " + activity.getClass().getName());
	}

	public void send(Map<String, String> params) {
		Log.d("EasyTracker", "send: " + params);
		hits.add(params);
	}
}
