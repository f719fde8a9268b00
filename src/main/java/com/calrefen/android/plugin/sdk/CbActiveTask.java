package com.calrefen.android.plugin.sdk;

import java.util.TimerTask;

/**
 * The control bar's active time is over: the bar is hidden (a slate's bar goes back to its idle
 * state).
 */
final class CbActiveTask extends TimerTask
{
	private final AdPlaybackManager manager;

	CbActiveTask(AdPlaybackManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void run()
	{
		manager.stopCbActiveTimer();
		if (manager.slateInfo != null) {
			manager.refreshControlBar();
		} else {
			manager.setControlBarVisibility(false, true, false);
		}
	}
}
