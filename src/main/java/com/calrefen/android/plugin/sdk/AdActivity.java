package com.calrefen.android.plugin.sdk;

import android.app.Activity;
import android.os.Looper;

/**
 * The plug-in's hand on the UI thread: made on the main thread, it posts the start of each ad
 * play there (runOnUiThread posts while no window is attached).
 */
final class AdActivity extends Activity
{
	final PluginContext context;

	AdActivity(PluginContext context)
	{
		this.context = context;
	}

	/** Begins the prepared ad on the UI thread. */
	final void startAd()
	{
		runOnUiThread(new Runnable() {
			public void run() {
				context.playbackManager.beginAdPlay();
			}
		});
	}

	/** True when the caller is off the UI thread, so UI work must be posted. */
	final boolean requiresUiThread()
	{
		return Looper.myLooper() != Looper.getMainLooper();
	}
}
