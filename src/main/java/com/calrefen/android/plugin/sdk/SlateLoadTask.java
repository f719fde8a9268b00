package com.calrefen.android.plugin.sdk;

import java.util.TimerTask;

/**
 * Loads and plays the given slate of the current ad.
 */
final class SlateLoadTask extends TimerTask
{
	private final AdPlaybackManager manager;
	private final String slateId;

	SlateLoadTask(AdPlaybackManager manager, String slateId)
	{
		this.manager = manager;
		this.slateId = slateId;
	}

	@Override
	public void run()
	{
		manager.playAdById(slateId);
	}
}
