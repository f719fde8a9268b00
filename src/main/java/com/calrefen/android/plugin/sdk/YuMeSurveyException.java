package com.calrefen.android.plugin.sdk;

/**
 * Raised by the survey service.
 */
public class YuMeSurveyException extends Exception {

	private static final long serialVersionUID = 1L;

	public YuMeSurveyException(String message) {
		super(message);
	}
}
