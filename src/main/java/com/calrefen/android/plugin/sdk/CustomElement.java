/*
 * Holds the parsed settings of one overlay element: its resource, click target and trackers,
 * linked slate, transition, call number, text color, layout, stacking order and timing. The parser
 * fills it through setters, and the playback reads it through getters and the package fields id,
 * action, position, shown and ended. Layout and stacking values default to -1, meaning the
 * playlist gave none.
 */
package com.calrefen.android.plugin.sdk;

import java.util.ArrayList;

/**
 * A custom element of a slate (Element) or of an ad (CustomElement): an image or timer overlay
 * with its place, timing, and what a tap on it does.
 */
final class CustomElement {

	/**
	 * Element ids are handed out from AdContext.elementIdCounter, which starts at
	 * AdPlaybackManager.ASSET_ID_LIMIT, so they never clash with base asset ids.
	 */
	int id;
	ElementAction action = ElementAction.NONE;
	ElementPosition position = ElementPosition.NONE;
	/** Shown, and hidden again at its end time, during the current play. */
	boolean shown;
	/**
	 * Set once the element's end has passed in the current play.
	 */
	boolean ended;

	private String name;
	private ElementType type = ElementType.ZONE_OVERLAY;
	private String creativeType;
	private int size;
	private String url;
	private String clickUrl;
	private ArrayList<String> clickTrackers;
	private String clickAction;
	private String linkedSlateId;
	private YuMeTransitionEffect effect = YuMeTransitionEffect.NONE;
	private String callNumber;
	/**
	 * An Android ARGB color int; the default is opaque white.
	 */
	private int textColor = 0xFFFFFFFF;
	/**
	 * Place and size are percentages; -1 leaves the choice to the player's layout.
	 */
	private int xPercent = -1;
	private int yPercent = -1;
	private int widthPercent = -1;
	private int heightPercent = -1;
	private int zIndex = -1;
	private int positionInRegion = -1;
	private int startTime;
	private int duration;
	/**
	 * Read through getEndTime; -1 means no end was set.
	 */
	private int nextEventTime = -1;

	final String getName() {
		return name;
	}

	final void setName(String name) {
		this.name = name;
	}

	final ElementType getType() {
		return type;
	}

	final void setType(ElementType type) {
		this.type = type;
	}

	/** Mime type of the element's static resource. */
	final String getCreativeType() {
		return creativeType;
	}

	final void setCreativeType(String creativeType) {
		this.creativeType = creativeType;
	}

	final void setSize(int size) {
		this.size = size;
	}

	/** Url of the element's static resource. */
	final String getUrl() {
		return url;
	}

	final void setUrl(String url) {
		this.url = url;
	}

	final String getClickUrl() {
		return clickUrl;
	}

	final void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	/**
	 * Null until the first tracker is added, so callers must handle null.
	 */
	final ArrayList<String> getClickTrackers() {
		return clickTrackers;
	}

	final void addClickTracker(String url) {
		// The list is created on the first add, so elements without trackers keep no empty list.
		if (clickTrackers == null) {
			clickTrackers = new ArrayList<String>();
		}
		clickTrackers.add(url);
	}

	final String getClickAction() {
		return clickAction;
	}

	final void setClickAction(String clickAction) {
		this.clickAction = clickAction;
	}

	final String getLinkedSlateId() {
		return linkedSlateId;
	}

	final void setLinkedSlateId(String linkedSlateId) {
		this.linkedSlateId = linkedSlateId;
	}

	final YuMeTransitionEffect getEffect() {
		return effect;
	}

	final void setEffect(YuMeTransitionEffect effect) {
		this.effect = effect;
	}

	final String getCallNumber() {
		return callNumber;
	}

	final void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}

	final int getTextColor() {
		return textColor;
	}

	final void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	final int getXPercent() {
		return xPercent;
	}

	final void setXPercent(int xPercent) {
		this.xPercent = xPercent;
	}

	final int getYPercent() {
		return yPercent;
	}

	final void setYPercent(int yPercent) {
		this.yPercent = yPercent;
	}

	final int getWidthPercent() {
		return widthPercent;
	}

	final void setWidthPercent(int widthPercent) {
		this.widthPercent = widthPercent;
	}

	final int getHeightPercent() {
		return heightPercent;
	}

	final void setHeightPercent(int heightPercent) {
		this.heightPercent = heightPercent;
	}

	final int getZIndex() {
		return zIndex;
	}

	final void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	final int getPositionInRegion() {
		return positionInRegion;
	}

	final void setPositionInRegion(int positionInRegion) {
		this.positionInRegion = positionInRegion;
	}

	/** Second of the asset the element is shown at. */
	final int getStartTime() {
		return startTime;
	}

	final void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	final int getDuration() {
		return duration;
	}

	final void setDuration(int duration) {
		this.duration = duration;
	}

	/** Second the element is hidden at; -1 when it stays. */
	final int getEndTime() {
		// Returns the value stored by setNextEventTime.
		return nextEventTime;
	}

	final void setNextEventTime(int nextEventTime) {
		this.nextEventTime = nextEventTime;
	}
}
