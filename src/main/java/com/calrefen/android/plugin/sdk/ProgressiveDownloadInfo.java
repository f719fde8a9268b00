package com.calrefen.android.plugin.sdk;

/**
 * How long the player may take to start a progressively downloaded video.
 */
final class ProgressiveDownloadInfo
{
	int timeoutSec = 0;
}
