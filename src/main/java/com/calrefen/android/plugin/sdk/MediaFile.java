/*
 * Holds one VAST MediaFile's attributes and url as plain fields with getters and setters;
 * PlaylistParser.takeLinear later writes the Linear's duration into every media file of the InLine
 * creative, and getPreferredUrl picks the url to play.
 */
package com.calrefen.android.plugin.sdk;

/**
 * A MediaFile of a creative with its attributes (type, delivery, bitrate, size, api framework,
 * display placement type) and url.
 */
final class MediaFile {

	/**
	 * The VAST type attribute, a MIME type such as video/mp4.
	 */
	private String type;
	/**
	 * The VAST delivery attribute, progressive or streaming.
	 */
	private String delivery;
	private int bitrate;
	private String id;
	private int size;
	private int width;
	private int height;
	private String apiFramework;
	private String url;
	private String placementType;
	/**
	 * Seconds, copied from the InLine Linear's Duration by PlaylistParser.takeLinear for every
	 * media file of the creative; 0 when that Linear has no Duration.
	 */
	private int duration;
	private boolean scalable;
	private boolean maintainAspectRatio;
	/** A second url for the same media (none is read from the playlist). */
	private String alternateUrl;

	final String getType() {
		return type;
	}

	final void setType(String type) {
		this.type = type;
	}

	final String getDelivery() {
		return delivery;
	}

	final void setDelivery(String delivery) {
		this.delivery = delivery;
	}

	final int getBitrate() {
		return bitrate;
	}

	final void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	final String getId() {
		return id;
	}

	final void setId(String id) {
		this.id = id;
	}

	final int getSize() {
		return size;
	}

	final void setSize(int size) {
		this.size = size;
	}

	final int getWidth() {
		return width;
	}

	final void setWidth(int width) {
		this.width = width;
	}

	final int getHeight() {
		return height;
	}

	final void setHeight(int height) {
		this.height = height;
	}

	final String getApiFramework() {
		return apiFramework;
	}

	final void setApiFramework(String apiFramework) {
		this.apiFramework = apiFramework;
	}

	final String getUrl() {
		return url;
	}

	final void setUrl(String url) {
		this.url = url;
	}

	final String getPlacementType() {
		return placementType;
	}

	final void setPlacementType(String placementType) {
		this.placementType = placementType;
	}

	final int getDuration() {
		return duration;
	}

	final void setDuration(int duration) {
		this.duration = duration;
	}

	final boolean isScalable() {
		return scalable;
	}

	final void setScalable(boolean scalable) {
		this.scalable = scalable;
	}

	final boolean isMaintainAspectRatio() {
		return maintainAspectRatio;
	}

	final void setMaintainAspectRatio(boolean maintainAspectRatio) {
		this.maintainAspectRatio = maintainAspectRatio;
	}

	final String getAlternateUrl() {
		return alternateUrl;
	}

	/**
	 * The alternate url when set, otherwise the url.
	 */
	final String getPreferredUrl() {
		// Example: while alternateUrl holds nothing, this returns the same value as getUrl.
		return StringUtils.isNotEmpty(alternateUrl) ? alternateUrl : url;
	}
}
