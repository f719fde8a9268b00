/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk;

import android.widget.RelativeLayout;

import java.util.List;

/** A video player the publisher hands over to play the ad's video. */
public interface YuMeVideoPlayerInterface {
	List<String> YuMeVideoPlayer_GetSupportedMimeTypes() throws YuMePlayerException;

	RelativeLayout YuMeVideoPlayer_Start(String url, boolean isLocal, int durationSec, YuMeSDKVideoPlayerInterface listener) throws YuMePlayerException;

	void YuMeVideoPlayer_Stop() throws YuMePlayerException;

	void YuMeVideoPlayer_Pause() throws YuMePlayerException;

	void YuMeVideoPlayer_Resume() throws YuMePlayerException;

	int YuMeVideoPlayer_GetDuration() throws YuMePlayerException;

	int YuMeVideoPlayer_GetCurrentPosition() throws YuMePlayerException;

	void YuMeVideoPlayer_GetVideoResolution(int[] resolution) throws YuMePlayerException;

	void YuMeVideoPlayer_HandleEvent(YuMeEventType eventType) throws YuMePlayerException;
}
