/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk;

import android.content.Context;

/** What a YuMeVideoPlayerInterface reports its playback to. */
public interface YuMeSDKVideoPlayerInterface {
	Context YuMeSDKVideoPlayer_GetApplicationContext();

	Context YuMeSDKVideoPlayer_GetActivityContext();

	void YuMeSDKVideoPlayer_PlaybackStatus(YuMeVideoPlaybackStatus playbackStatus, String param) throws YuMeException;
}
