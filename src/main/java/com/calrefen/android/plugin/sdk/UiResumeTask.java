package com.calrefen.android.plugin.sdk;

/**
 * Delivers the end of an ad play on the UI thread.
 */
final class UiResumeTask implements Runnable
{
	private final AdActivity activity;
	private final YuMePlaybackStatus finalStatus;
	private final boolean isProgressive;

	UiResumeTask(AdActivity activity, YuMePlaybackStatus finalStatus, boolean isProgressive)
	{
		this.activity = activity;
		this.finalStatus = finalStatus;
		this.isProgressive = isProgressive;
	}

	@Override
	public void run()
	{
		activity.context.playbackManager.notifyFinished(finalStatus, isProgressive);
	}
}
