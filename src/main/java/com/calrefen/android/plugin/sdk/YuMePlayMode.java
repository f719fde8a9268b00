package com.calrefen.android.plugin.sdk;

/**
 * How a video asset is played: from a local file or progressively.
 */
public enum YuMePlayMode {
	LOCAL_FILE, PROGRESSIVE
}
