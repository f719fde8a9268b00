package com.calrefen.android.plugin.sdk;

import java.util.ArrayList;

/**
 * The media files of a creative, in playlist order.
 */
class Creative {

	private ArrayList<MediaFile> mediaFiles;

	final ArrayList<MediaFile> getMediaFiles() {
		return mediaFiles;
	}

	final void addMediaFile(MediaFile mediaFile) {
		if (mediaFiles == null) {
			mediaFiles = new ArrayList<MediaFile>();
		}
		mediaFiles.add(mediaFile);
	}
}
