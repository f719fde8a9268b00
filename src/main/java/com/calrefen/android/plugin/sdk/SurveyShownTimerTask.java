package com.calrefen.android.plugin.sdk;

import java.util.TimerTask;

/**
 * The survey was not shown in time.
 */
final class SurveyShownTimerTask extends TimerTask
{
	private final SurveyManager manager;

	SurveyShownTimerTask(SurveyManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void run()
	{
		manager.onShownTimerExpired();
	}
}
