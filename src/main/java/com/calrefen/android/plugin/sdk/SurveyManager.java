/*
 * Runs one survey at a time. startSurvey asks the survey interface for the survey configured under
 * an id, handleSurveyInfo receives the answer and asks the player to show it, and handleStatus
 * reacts to the shown, user-event, complete and error statuses. Three one-shot timers limit each
 * phase: one waits for the shown status, one ends the survey after a spell without user events,
 * and one caps its total time. Errors, completions and time-outs are reported through
 * notifySurveyCompleted to the playback manager. The config and current survey are shared by all
 * of these paths, and reset clears them and stops the timers.
 */
package com.calrefen.android.plugin.sdk;

import com.calrefen.android.sdk.YuMePlayerException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

final class SurveyManager
{
	private static Logger		logger				= Logger.getInstance();

	private PluginContext context;
	private Ad					config				= null;
	/**
	 * The survey chosen by startSurvey. handleStatus and the timer callbacks read its id and
	 * intervals, so they rely on it being set.
	 */
	private Survey				survey				= null;
	/**
	 * Set only by the complete status. It lets the complete-timer callback skip closing a survey
	 * that already finished.
	 */
	private boolean				surveyCompleted		= false;
	/**
	 * Set by the shown status. Until it is set, user events are ignored and the shown timer's
	 * expiry counts as a failure to show.
	 */
	private boolean				surveyShown			= false;

	/**
	 * Each timer is null when idle. A start method does nothing while its timer exists, so a
	 * restart needs a stop first.
	 */
	private Timer				shownTimer			= null;
	private Timer				completeTimer		= null;
	private Timer				interactionTimer	= null;

	public SurveyManager(PluginContext context)
	{
		this.context = context;
	}

	public final void setConfig(Ad adTree)
	{
		config = adTree;
	}

	/**
	 * Returns true once the request has gone to the survey interface. It returns false when there
	 * is no interface, no survey under the id, or the request throws.
	 */
	public final boolean startSurvey(String surveyId)
	{
		YuMeSurveyInterface surveyInterface = context.surveyInterface;
		if(surveyInterface == null)
		{
			return false;
		}

		if(config != null && config.surveys != null)
		{
			survey = config.surveys.get(surveyId);
		}

		if(survey != null)
		{
			logger.info("Initiating Survey: " + surveyId);

			// Query parameters from the last media request are carried onto the survey URL; see
			// buildSurveyUrl.
			String surveyPlaylistUrl = buildSurveyUrl(survey.url, context.mediaManager.lastRequestUrl);

			JSONObject clientDataObj = null;
			// The body reuses the ad request's JSON object, with client data added to it below.
			JSONObject surveyObj = (context.adRequest != null) ? context.adRequest.body : null;

			try
			{
				// If client data cannot be fetched, the request still goes out with null client
				// data.
				clientDataObj = surveyInterface.YuMeSurvey_GetClientDataJSONObj();
			}
			catch (YuMeSurveyException e)
			{
				e.printStackTrace();
			}

			JSONObject surveyRequest = addClientData(surveyObj, clientDataObj);

			logger.debug("Survey Playlist Url: " + surveyPlaylistUrl);
			logger.debug("Survey Playlist Body: " + surveyRequest);

			try
			{
				// The flag passed here is the inverse of isPF, and the survey's own timeout
				// travels with the request.
				surveyInterface.YuMeSurvey_GetSurvey(surveyPlaylistUrl, surveyId, surveyRequest, !config.isPF, survey.timeout);
				return true;
			}
			catch (YuMeSurveyException e)
			{
				e.printStackTrace();
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	// Adds the client data to the survey request; on failure the request is returned as it is.
	private static JSONObject addClientData(JSONObject surveyObj, JSONObject clientDataParams)
	{
		try
		{
			try
			{
				// put replaces any client_data already in the object. The inner catch logs and
				// rethrows so the outer catch logs too. On any failure the object comes back
				// without the new key, and a null surveyObj ends in the general catch and is
				// returned as null.
				surveyObj.put("client_data", clientDataParams);
			}
			catch (JSONException e)
			{
				logger.error("Exception appending Client Data Params to Survey JSON Object.");
				throw e;
			}

			return surveyObj;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			logger.error("Exception creating Survey Request JSON Object.");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return surveyObj;
	}

	private static String buildSurveyUrl(String url_1st, String url_2nd)
	{
		String url = url_1st;

		if(url_1st != null && url_2nd != null)
		{
			try
			{
				// Tokenize - 2nd URL
				URL temp_URL = new URL(url_2nd);
				String query_str = temp_URL.getQuery();

				// Check if there are any params to append in 1st URL
				if(query_str != null)
				{
					// Tokenize - 1st URL
					temp_URL = new URL(url_1st);
					String query_str_1st = temp_URL.getQuery();
					if(query_str_1st == null)
					{
						// With no query on the first URL, the second URL's whole query is appended
						// after "?".
						url = appendQuery(url, query_str);
					}
					else
					{
						url = mergeQueryParams(url, query_str_1st, query_str);
					}
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
		}

		return url;
	}

	/**
	 * A null info list reports the survey as not completed. Otherwise the survey interface is
	 * given the list and asked for this survey's info.
	 */
	public final void handleSurveyInfo(String surveyInfoListXml, String surveyId)
	{
		if(surveyInfoListXml != null)
		{
			YuMeSurveyInterface surveyInterface = context.surveyInterface;
			if(surveyInterface != null)
			{
				Survey configuredSurvey = null;
				if(config != null && config.surveys != null)
				{
					configuredSurvey = config.surveys.get(surveyId);
				}
				
				// The id must be configured and must match the survey started last, ignoring case.
				// If not, nothing is shown and nothing is reported.
				if (configuredSurvey != null && survey != null && surveyId.equalsIgnoreCase(survey.id))
				{
					try
					{
						surveyInterface.YuMeSurvey_SetSurveyInfoList(surveyInfoListXml, surveyId);
						YuMeSurveyInfo surveyInfo = surveyInterface.YuMeSurvey_GetSurveyInfo(surveyId);

						if(surveyInfo != null)
						{
							if(surveyId.equalsIgnoreCase(AdPlaybackManager.PRE_AD_TYPE))
							{
								logger.info("Pre-Ad Survey Ready.");
							}

							try
							{
								surveyShown = false;

								if(surveyInfo.surveyUrl != null)
								{
									logger.info("Showing Survey: " + surveyInfo.surveyPos);
									// The shown timer starts before the player call, so a shown
									// status that arrives quickly finds a timer to stop.
									startShownTimer(survey.shownInterval);

									if(context.player != null)
									{
										context.player.YuMePlayer_ShowSurvey(surveyInfo.surveyUrl);
									}
								}
								else
								{
									logger.info("No Survey Exists: " + surveyInfo.surveyPos);
									// An info entry without a URL is reported through the error
									// status, which stops timers and notifies failure.
									handleStatus(YuMeSurveyStatus.SURVEY_ERROR);
								}
							}
							catch (YuMePlayerException e)
							{
								// If the shown timer started above, its expiry later closes the
								// survey and reports the error.
								e.printStackTrace();
							}
						}
						else
						{
							notifySurveyCompleted(surveyId, false);
						}
					}
					catch (YuMeSurveyException e)
					{
						e.printStackTrace();
						notifySurveyCompleted(surveyId, false);
					}
				}
			}
		}
		else
		{
			notifySurveyCompleted(surveyId, false);
		}
	}

	/**
	 * completionStatus appears only in the log. The playback manager receives just the id and the
	 * config.
	 */
	private void notifySurveyCompleted(String surveyId, boolean completionStatus)
	{
		if(context.playbackManager != null)
		{
			logger.info("Survey Completed: " + surveyId + ", Completion Status: " + completionStatus);
			context.playbackManager.onSurveyResult(surveyId, config);
		}
	}

	/**
	 * Synchronized together with the timer start and stop methods, so statuses and timer changes
	 * do not interleave.
	 */
	final synchronized void handleStatus(YuMeSurveyStatus surveyStatus)
	{
		switch(surveyStatus)
		{
			case SURVEY_ERROR:
				stopAllTimers();
				notifySurveyCompleted(survey.id, false);
				break;

			case SURVEY_SHOWN:
				surveyShown = true;

				// The shown timer's work is done once the survey is visible.
				stopShownTimer(false);

				// extend survey duration upto 'survey interaction interval' on receiving 'shown' event.
				surveyCompleted = false;
				// Example: interaction 10 s and complete 60 s means the survey ends after 10 s
				// without a user event, or at 60 s, whichever comes first.
				startInteractionTimer(survey.interactionInterval);
				startCompleteTimer(survey.completeInterval);
				break;

			case SURVEY_COMPLETE:
				surveyCompleted = true;

				stopAllTimers();
				notifySurveyCompleted(survey.id, true);
				break;

			case SURVEY_USER_EVENT:
				// on user interaction, extend survey duration upto 'survey interaction interval'.
				if(surveyShown)
				{
					// Only the interaction timer restarts. The complete timer keeps running, so
					// the total cap still holds.
					stopShownTimer(false);

					stopInteractionTimer(false);
					startInteractionTimer(survey.interactionInterval);
				}
				break;

			default:
				break;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// Shown Timer Management
	// ////////////////////////////////////////////////////////////////////////////////////////////
	private synchronized void startShownTimer(int interval_sec)
	{
		if(shownTimer == null)
		{
			// Seconds are turned into milliseconds, so 15 gives 15000. Zero or a negative value is
			// logged and no timer starts, leaving this phase with no limit. Values above 2147483
			// seconds overflow int.
			int timeVal = interval_sec * 1000;
			if(timeVal > 0)
			{
				logger.info("Starting Survey Shown Timer: Interval (secs): " + interval_sec + ", timeVal: " + timeVal);

				// Every start builds a new Timer with its own thread, and stopShownTimer cancels
				// it.
				shownTimer = new Timer();

				shownTimer.schedule(new SurveyShownTimerTask(this), timeVal);
			}
			else
			{
				logger.error("Invalid Survey Shown Time Interval: " + interval_sec);
			}
		}
	}

	final void onShownTimerExpired()
	{
		logger.info("Survey Shown Timer Expired: " + survey.id);
		// Passing true only suppresses the stop log line.
		stopShownTimer(true);

		// When the shown status arrived in time, expiry does nothing more.
		if(!surveyShown)
		{
			closeSurvey();

			// report shown failure
			handleStatus(YuMeSurveyStatus.SURVEY_ERROR);
		}
	}

	private synchronized void stopShownTimer(boolean isTimerExpired)
	{
		if(shownTimer != null)
		{
			if(!isTimerExpired)
			{
				logger.info("Stopping Survey Shown Timer.");
			}

			shownTimer.cancel();
			shownTimer = null;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// Complete Timer Management
	// ////////////////////////////////////////////////////////////////////////////////////////////
	private synchronized void startCompleteTimer(int interval_sec)
	{
		if(completeTimer == null)
		{
			int timeVal = interval_sec * 1000;
			if(timeVal > 0)
			{
				logger.info("Starting Survey Complete Timer: Interval (secs): " + interval_sec);

				completeTimer = new Timer();

				completeTimer.schedule(new SurveyCompleteTimerTask(this), timeVal);
			}
			else
			{
				logger.error("Invalid Survey Complete Time Interval: " + interval_sec);
			}
		}
	}

	final void onCompleteTimerExpired()
	{
		logger.info("Survey Complete Timer Expired: " + survey.id);
		stopCompleteTimer(true);

		// stop interaction and shown timers
		stopInteractionTimer(false);
		stopShownTimer(false);

		// A time-out before completion is treated as completion. It is reported as completed after
		// closing the player's survey view.
		if(!surveyCompleted)
		{
			// close survey then handling time-out
			closeSurvey();
			handleStatus(YuMeSurveyStatus.SURVEY_COMPLETE);
		}
	}

	private synchronized void stopCompleteTimer(boolean isTimerExpired)
	{
		if(completeTimer != null)
		{
			if(!isTimerExpired)
			{
				logger.info("Stopping Survey Complete Timer.");
			}

			completeTimer.cancel();
			completeTimer = null;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// Interaction Timer Management
	// ////////////////////////////////////////////////////////////////////////////////////////////
	private synchronized void startInteractionTimer(int interval_sec)
	{
		if(interactionTimer == null)
		{
			int timeVal = interval_sec * 1000;
			if(timeVal > 0)
			{
				logger.info("Starting Survey Interaction Timer: Interval (secs): " + interval_sec);

				interactionTimer = new Timer();

				interactionTimer.schedule(new SurveyInteractionTimerTask(this), timeVal);
			}
			else
			{
				logger.error("Invalid Survey Interaction Time Interval: " + interval_sec);
			}
		}
	}

	final void onInteractionTimerExpired()
	{
		logger.info("Survey Interaction Timer Expired: " + survey.id);
		// Unlike the complete timer, this path closes and reports completion without checking
		// surveyCompleted.
		stopInteractionTimer(true);

		// stop complete timer and close the survey
		stopCompleteTimer(false);
		closeSurvey();

		// treat the interaction time-out as completion
		handleStatus(YuMeSurveyStatus.SURVEY_COMPLETE);
	}

	private synchronized void stopInteractionTimer(boolean isTimerExpired)
	{
		if(interactionTimer != null)
		{
			if(!isTimerExpired)
			{
				logger.info("Stopping Survey Interaction Timer.");
			}

			interactionTimer.cancel();
			interactionTimer = null;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// Survey Cleanup
	// ////////////////////////////////////////////////////////////////////////////////////////////
	final void reset()
	{
		// Flags, config and the current survey are cleared, then every timer is stopped.
		surveyCompleted = false;
		surveyShown = false;

		config = null;
		survey = null;

		stopAllTimers();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// Utilities
	// ////////////////////////////////////////////////////////////////////////////////////////////
	private static HashMap<String, String> parseQuery(String query_str)
	{
		// Example: "a=1&b&c=2=3" gives a=1, b="" and c=2. Text after a second "=" is lost, a
		// repeated key keeps its last value, and nothing is URL-decoded.
		String[] query_pairs = query_str.split("&");
		HashMap<String, String> query_params = new HashMap<String, String>();
		for(String param : query_pairs)
		{
			String[] temp = param.split("=");

			if(temp != null)
			{
				String key = temp[0];

				if(temp.length > 1)
				{
					query_params.put(key, temp[1]);
				}
				else
				{
					query_params.put(key, "");
				}
			}
		}

		return query_params;
	}

	/**
	 * Keys present in the first query keep their values. Missing keys from the second are appended
	 * in HashMap iteration order, not their original order, and a bare key comes back as "key=".
	 */
	private static String mergeQueryParams(String url, String query_str_1st, String query_str_2nd)
	{
		HashMap<String, String> query_params_2nd = parseQuery(query_str_2nd);
		HashMap<String, String> query_params_1st = parseQuery(query_str_1st);

		Set<String> params_2nd = query_params_2nd.keySet();
		Set<String> params_1st = query_params_1st.keySet();

		for(String key_2nd : params_2nd)
		{
			boolean hasKey_1st = false;
			// A linear search over the first query's keys, equal to checking containsKey.
			for(String key_1st : params_1st)
			{
				if(key_2nd.equals(key_1st))
				{
					hasKey_1st = true;
					break;
				}
			}

			// Append if the key in 2nd URL string does not exist in 1st URL string
			if(!hasKey_1st)
			{
				String param = key_2nd + "=" + query_params_2nd.get(key_2nd);
				url = appendQuery(url, param);
			}
		}

		return url;
	}

	private static String appendQuery(String url, String param)
	{
		// A "?" anywhere in the URL counts as an existing query, so the new parameter is joined
		// with "&".
		boolean hasParams = url.contains("?");

		if(hasParams)
		{
			param = "&" + param;
			url = url.concat(param);
		}
		else
		{
			param = "?" + param;
			url = url.concat(param);
		}

		return url;
	}

	/**
	 * Safe to call with no timers running, since each stop method checks for null.
	 */
	final void stopAllTimers()
	{
		stopCompleteTimer(false);
		stopInteractionTimer(false);
		stopShownTimer(false);
	}

	/**
	 * Failures from the player are printed and otherwise ignored, so callers go on to report
	 * status.
	 */
	private void closeSurvey()
	{
		try
		{
			if(context.player != null)
			{
				context.player.YuMePlayer_CloseSurvey();
			}
		}
		catch (YuMePlayerException e)
		{
			e.printStackTrace();
		}
	}
}
