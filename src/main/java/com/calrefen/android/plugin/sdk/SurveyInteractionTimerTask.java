package com.calrefen.android.plugin.sdk;

import java.util.TimerTask;

/**
 * The user did not interact with the survey in time.
 */
final class SurveyInteractionTimerTask extends TimerTask
{
	private final SurveyManager manager;

	SurveyInteractionTimerTask(SurveyManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void run()
	{
		manager.onInteractionTimerExpired();
	}
}
