package com.calrefen.android.plugin.sdk;

/**
 * A survey as the survey service resolved it.
 */
public class YuMeSurveyInfo {

	public String surveyUrl;
	public String surveyPos;
}
