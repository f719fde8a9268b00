package com.calrefen.android.plugin.sdk;

import com.calrefen.android.sdk.YuMePlayerException;

import java.util.TimerTask;

/**
 * Polls the ad view's viewability ten times per required duration; once it stayed viewable (at
 * least the required percentage, view active) for the whole duration, the viewability tracker
 * fires.
 */
final class MrcPollTask extends TimerTask
{
	private static final int POLLS_REQUIRED = 10;
	private final AdPlaybackManager manager;
	private final int minPercentage;
	private int viewablePolls = 0;

	MrcPollTask(AdPlaybackManager manager, int minPercentage)
	{
		this.manager = manager;
		this.minPercentage = minPercentage;
	}

	@Override
	public void run()
	{
		boolean viewable = false;
		try {
			viewable = manager.player.YuMePlayer_IsAdViewActive()
					&& manager.player.YuMePlayer_GetAdViewViewablePercentage() >= minPercentage;
		} catch (YuMePlayerException e) {
			e.printStackTrace();
		}
		viewablePolls = viewable ? viewablePolls + 1 : 0;
		if (viewablePolls >= POLLS_REQUIRED) {
			manager.stopMrcPolling();
			manager.hitViewabilityTracker(false);
		}
	}
}
