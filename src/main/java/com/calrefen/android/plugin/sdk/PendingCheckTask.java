package com.calrefen.android.plugin.sdk;

import java.util.TimerTask;

/**
 * One second into the asset with toggling on: the control bar shown at start is hidden, unless a
 * click page is open.
 */
final class PendingCheckTask extends TimerTask
{
	private final AdPlaybackManager manager;

	PendingCheckTask(AdPlaybackManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void run()
	{
		manager.cancelPendingCheck();
		if (!manager.webPageOpened) {
			manager.pendingFlag = AdPlaybackManager.DEFAULT_FLAG;
			manager.setControlBarVisibility(false, true, manager.slateInfo != null);
		}
	}
}
