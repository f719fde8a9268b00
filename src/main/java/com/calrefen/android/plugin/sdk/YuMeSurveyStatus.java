package com.calrefen.android.plugin.sdk;

/**
 * Survey states reported by the player.
 */
public enum YuMeSurveyStatus {
	SURVEY_SHOWN, SURVEY_COMPLETE, SURVEY_USER_EVENT, SURVEY_ERROR
}
