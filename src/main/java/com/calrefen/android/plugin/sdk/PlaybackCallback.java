package com.calrefen.android.plugin.sdk;

import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeAdEvent;
import com.calrefen.android.sdk.YuMeAdStatus;

/**
 * Reports the ad's events to the SDK through the adapter: ready or not, playing (once per ad),
 * and completed with the playback's final status.
 */
final class PlaybackCallback
{
	private Logger logger = Logger.getInstance();
	private PluginContext context;
	private YuMeAdBlockType playingBlock = YuMeAdBlockType.NONE;
	private boolean playingReported = false;

	PlaybackCallback(PluginContext context)
	{
		this.context = context;
	}

	/** A new ad of the block starts playing. */
	final void start(YuMeAdBlockType blockType)
	{
		playingBlock = blockType;
		playingReported = false;
	}

	/** The ad's play has really begun: AD_PLAYING goes out, once. */
	final void reset()
	{
		if (!playingReported) {
			playingReported = true;
			send(playingBlock, YuMeAdEvent.AD_PLAYING, YuMeAdStatus.NONE, null);
		}
	}

	final void notifyStatus(YuMePlaybackStatus status)
	{
		YuMeAdStatus adStatus = (status == YuMePlaybackStatus.COMPLETED) ? YuMeAdStatus.PLAYBACK_SUCCESS : YuMeAdStatus.PLAYBACK_FAILED;
		send(playingBlock, YuMeAdEvent.AD_COMPLETED, adStatus, status.toString());
		playingBlock = YuMeAdBlockType.NONE;
	}

	/** An event about the ad in hand (or being requested). */
	final void handleEvent(YuMeAdEvent event, YuMeAdStatus status, String data)
	{
		send(context.adBlockType, event, status, data);
	}

	private void send(YuMeAdBlockType blockType, YuMeAdEvent event, YuMeAdStatus status, String data)
	{
		logger.info("Notifying Event to SDK: " + event + ", Block: " + blockType + ", Status: " + status + ", Info: " + data);
		YuMePluginAdapterInterface adapter = context.pluginInterface.adapterInterface;
		if (adapter != null) {
			adapter.YuMePluginAdapter_EventListener(blockType, event, status, data);
		}
	}
}
