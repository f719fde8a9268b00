/*
 * Timer task that, when it fires, calls the survey manager's complete-timer handler; what that
 * expiry means is left to the manager.
 */
package com.calrefen.android.plugin.sdk;

import java.util.TimerTask;

/**
 * The survey's time is over.
 */
final class SurveyCompleteTimerTask extends TimerTask
{
	private final SurveyManager manager;

	SurveyCompleteTimerTask(SurveyManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void run()
	{
		manager.onCompleteTimerExpired();
	}
}
