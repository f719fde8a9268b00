/*
 * Implemented by the plug-in; YuMeSurvey forwards its survey requests here.
 */
package com.calrefen.android.plugin.sdk;

import org.json.JSONObject;

/**
 * Survey requests and results passed into the plug-in.
 */
public interface YuMePluginSurveyInterface {

	/**
	 * YuMeSurvey.YuMeSurvey_GetSurvey passes its url, survey id, body, streaming flag and timeout
	 * into these five parameters, in that order.
	 */
	void YuMePluginSurvey_GetSurvey(String dartSurveyCB, String adUnit, JSONObject dartTKeyVal, boolean oSRequired, int iRequiredMimeType) throws YuMePluginException;

	void YuMePluginSurvey_OnSurveyPlaylistComplete(String dartSurveyCB, String adunit, int cbStatus, boolean oQuery) throws YuMePluginException;
}
