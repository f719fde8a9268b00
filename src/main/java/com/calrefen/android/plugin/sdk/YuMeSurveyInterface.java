package com.calrefen.android.plugin.sdk;

import org.json.JSONObject;

/**
 * The survey service: fetches a survey playlist and resolves the survey to show.
 */
public interface YuMeSurveyInterface {

	JSONObject YuMeSurvey_GetClientDataJSONObj() throws YuMeSurveyException;

	void YuMeSurvey_GetSurvey(String url, String surveyId, JSONObject body, boolean streaming, int timeout) throws YuMeSurveyException;

	void YuMeSurvey_SetSurveyInfoList(String surveyInfoListXml, String surveyId) throws YuMeSurveyException;

	YuMeSurveyInfo YuMeSurvey_GetSurveyInfo(String surveyId) throws YuMeSurveyException;
}
