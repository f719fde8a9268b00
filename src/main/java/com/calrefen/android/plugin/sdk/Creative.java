package com.calrefen.android.plugin.sdk;

import java.util.ArrayList;

/**
 * The media files of a creative, in playlist order.
 */
class Creative {

	private ArrayList<MediaFile2> mediaFiles;

	final ArrayList<MediaFile2> getMediaFiles() {
		return mediaFiles;
	}

	final void addMediaFile(MediaFile2 mediaFile) {
		if (mediaFiles == null) {
			mediaFiles = new ArrayList<MediaFile2>();
		}
		mediaFiles.add(mediaFile);
	}
}
