/*
 * Timer task that cancels the manager's transition timer, then replays the manager's current slate
 * by its own id; with no current slate it only cancels.
 */
package com.calrefen.android.plugin.sdk;

import java.util.TimerTask;

/**
 * Replays the current slate from its start.
 */
final class SlateTransitionTask extends TimerTask
{
	private final AdPlaybackManager manager;

	SlateTransitionTask(AdPlaybackManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void run()
	{
		manager.cancelTransitionTimer();
		Slate slate = manager.slateInfo;
		if (slate != null) {
			manager.playAdById(slate.getSlateId());
		}
	}
}
