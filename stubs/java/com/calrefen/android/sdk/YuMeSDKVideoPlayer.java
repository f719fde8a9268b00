/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: the SDK's built-in video player, only the members this project calls. */
package com.calrefen.android.sdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's own player, handed to the adapter after Init: plays the ad's video in the app's parent
 * view (a VideoView in a RelativeLayout, put behind the plug-in's ad layout) and reports STARTED,
 * COMPLETED or FAILED to the listener. The VideoView is the surface; the video plays in the
 * player's own MediaPlayer, so its state and position (in ms) are read from it.
 */
public class YuMeSDKVideoPlayer implements YuMeVideoPlayerInterface, SurfaceHolder.Callback {
	private static final String TAG = "YuMeSDKVideoPlayer";
	/** HLS is not played by this player. */
	private static final List<String> MIME_TYPES = Arrays.asList("video/mp4", "video/3gpp");

	private final YuMeSDK sdk;
	private MediaPlayer mediaPlayer;
	private RelativeLayout layout;
	private YuMeSDKVideoPlayerInterface listener;

	public YuMeSDKVideoPlayer(YuMeSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public List<String> YuMeVideoPlayer_GetSupportedMimeTypes() {
		return new ArrayList<String>(MIME_TYPES);
	}

	@Override
	public RelativeLayout YuMeVideoPlayer_Start(String url, boolean isLocal, int durationSec, YuMeSDKVideoPlayerInterface listener) throws YuMePlayerException {
		FrameLayout parent = sdk.parentView;
		if (parent == null || url == null) {
			throw new YuMePlayerException("YuMeVideoPlayer_Start(): no parent view or url.");
		}
		release();
		this.listener = listener;
		Context context = parent.getContext();
		layout = new RelativeLayout(context);
		VideoView surface = new VideoView(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(surface, lp);
		surface.getHolder().addCallback(this);
		parent.addView(layout, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		final MediaPlayer mp = new MediaPlayer();
		mediaPlayer = mp;
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer p) {
				p.start();
				report(YuMeVideoPlaybackStatus.STARTED, null);
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				report(YuMeVideoPlaybackStatus.COMPLETED, null);
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer p, int what, int extra) {
				report(YuMeVideoPlaybackStatus.FAILED, what + "," + extra);
				return true;
			}
		});
		try {
			mp.setDataSource(url);
			mp.prepareAsync();
		} catch (Exception e) {
			release();
			throw new YuMePlayerException("YuMeVideoPlayer_Start(): " + e);
		}
		Log.d(TAG, "Playing " + (isLocal ? "file " : "") + url + " (" + durationSec + " s)");
		return layout;
	}

	private void report(YuMeVideoPlaybackStatus status, String param) {
		Log.d(TAG, "Playback status " + status);
		YuMeSDKVideoPlayerInterface l = listener;
		if (l == null) {
			return;
		}
		try {
			l.YuMeSDKVideoPlayer_PlaybackStatus(status, param);
		} catch (YuMeException e) {
			Log.e(TAG, "PlaybackStatus: " + e.getMessage());
		}
	}

	@Override
	public void YuMeVideoPlayer_Stop() {
		release();
	}

	private void release() {
		listener = null;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (layout != null && layout.getParent() instanceof ViewGroup) {
			((ViewGroup) layout.getParent()).removeView(layout);
		}
		layout = null;
	}

	private MediaPlayer player() throws YuMePlayerException {
		MediaPlayer mp = mediaPlayer;
		if (mp == null) {
			throw new YuMePlayerException("No video is playing.");
		}
		return mp;
	}

	@Override
	public void YuMeVideoPlayer_Pause() throws YuMePlayerException {
		try {
			player().pause();
		} catch (IllegalStateException e) {
			throw new YuMePlayerException("YuMeVideoPlayer_Pause(): " + e);
		}
	}

	@Override
	public void YuMeVideoPlayer_Resume() throws YuMePlayerException {
		try {
			player().start();
		} catch (IllegalStateException e) {
			throw new YuMePlayerException("YuMeVideoPlayer_Resume(): " + e);
		}
	}

	@Override
	public int YuMeVideoPlayer_GetDuration() throws YuMePlayerException {
		try {
			return player().getDuration();
		} catch (IllegalStateException e) {
			throw new YuMePlayerException("YuMeVideoPlayer_GetDuration(): " + e);
		}
	}

	@Override
	public int YuMeVideoPlayer_GetCurrentPosition() throws YuMePlayerException {
		try {
			return player().getCurrentPosition();
		} catch (IllegalStateException e) {
			throw new YuMePlayerException("YuMeVideoPlayer_GetCurrentPosition(): " + e);
		}
	}

	@Override
	public void YuMeVideoPlayer_GetVideoResolution(int[] resolution) throws YuMePlayerException {
		MediaPlayer mp = player();
		resolution[0] = mp.getVideoWidth();
		resolution[1] = mp.getVideoHeight();
	}

	/** The layout fills the parent view, so a resize only needs a new layout pass. */
	@Override
	public void YuMeVideoPlayer_HandleEvent(YuMeEventType eventType) {
		if (eventType == YuMeEventType.AD_VIEW_RESIZED && layout != null) {
			layout.requestLayout();
		}
	}

	/* The VideoView's surface: the MediaPlayer draws on it while it exists. */

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}
}
