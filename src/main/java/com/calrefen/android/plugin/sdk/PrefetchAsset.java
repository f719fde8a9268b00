package com.calrefen.android.plugin.sdk;

/**
 * An asset of an ad to fetch ahead of play: url, kind, duration, bitrate, slate and state.
 */
final class PrefetchAsset {

	private String url;
	private AssetType type = AssetType.NONE;
	private long duration;
	private int minBitrate;
	private String slateId;
	private boolean downloaded;
	private int index;

	final String getUrl() {
		return url;
	}

	final void setUrl(String url) {
		this.url = url;
	}

	final void setType(AssetType type) {
		this.type = type;
	}

	final void setDuration(long duration) {
		this.duration = duration;
	}

	final void setMinBitrate(int minBitrate) {
		this.minBitrate = minBitrate;
	}

	final void setSlateId(String slateId) {
		this.slateId = slateId;
	}

	final void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	final void setIndex(int index) {
		this.index = index;
	}
}
