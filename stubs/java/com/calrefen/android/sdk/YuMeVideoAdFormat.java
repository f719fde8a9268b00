/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk;

public enum YuMeVideoAdFormat {
	VIDEO_HLS("application/x-mpegurl"), VIDEO_MP4("video/mp4"), VIDEO_3GPP("video/3gpp");

	private final String value;

	YuMeVideoAdFormat(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
