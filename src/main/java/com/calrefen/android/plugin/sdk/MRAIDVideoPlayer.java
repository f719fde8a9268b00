package com.calrefen.android.plugin.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Plays the video an MRAID ad asks for (mraid.playVideo) in the device's video player.
 */
final class MRAIDVideoPlayer
{
	private Logger logger = Logger.getInstance();
	final String videoUrl;

	MRAIDVideoPlayer(String mraidVideoStr, PluginContext context)
	{
		this.videoUrl = (mraidVideoStr != null) ? mraidVideoStr.trim() : null;

		Context ctx = context.pluginInterface.YuMePluginBSP_GetActivityContext();
		if (ctx == null || !StringUtils.isNotEmpty(videoUrl)) {
			logger.error("Cannot play MRAID video: " + videoUrl);
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(videoUrl), "video/*");
		// NEW_TASK lets the context start the player activity even when the context is not an
		// Activity itself.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(intent);
		} catch (Exception e) {
			logger.error("No player for MRAID video: " + videoUrl + ": " + e);
		}
	}
}
