package com.calrefen.android.plugin.sdk;

import java.util.TimerTask;

/**
 * Runs every second from the video's start until the player reports it started; past the time
 * allowed the play ends TIMED_OUT.
 */
final class VideoStartTask extends TimerTask
{
	private static final int DEFAULT_TIMEOUT_SEC = 15;
	private final AdPlaybackManager manager;
	private int seconds = 0;

	VideoStartTask(AdPlaybackManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void run()
	{
		int limit = DEFAULT_TIMEOUT_SEC;
		if (manager.progressiveInfo != null && manager.progressiveInfo.timeoutSec > 0) {
			limit = manager.progressiveInfo.timeoutSec;
		}
		if (++seconds > limit) {
			manager.stopVideoStartTimer();
			manager.onPlaybackFinished(YuMePlaybackStatus.TIMED_OUT);
		}
	}
}
