package com.calrefen.android.plugin.sdk;

import java.util.ArrayList;

/**
 * The creative of an ad or a slate: its media files, looked up by the url chosen from them.
 */
final class AdCreative extends Creative {

	/**
	 * The media file whose url or alternate url is the given url, or null.
	 */
	final MediaFile getMediaFile(String url) {
		ArrayList<MediaFile> mediaFiles = getMediaFiles();
		if (mediaFiles == null || url == null) {
			return null;
		}
		for (MediaFile file : mediaFiles) {
			if (file != null && (url.equals(file.getUrl()) || url.equals(file.getAlternateUrl()))) {
				return file;
			}
		}
		return null;
	}

	/**
	 * The url to play for a chosen url: its media file's preferred url, or null when no media
	 * file has it.
	 */
	final String resolveUrl(String url) {
		MediaFile file = getMediaFile(url);
		return file != null ? file.getPreferredUrl() : null;
	}
}
