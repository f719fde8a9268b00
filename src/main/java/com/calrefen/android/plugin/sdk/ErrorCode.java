package com.calrefen.android.plugin.sdk;

/**
 * Plug-in errors, each with the VAST error code reported for it.
 */
enum ErrorCode {
	NONE(0), CREATIVE_ABSENT(401), CREATIVE_UNSUPPORTED_FORMAT(403), RESPONSE_TIMED_OUT(402), INVALID_AD_INFO(400);

	private final int code;

	ErrorCode(int code) {
		this.code = code;
	}

	final int getCode() {
		return code;
	}
}
