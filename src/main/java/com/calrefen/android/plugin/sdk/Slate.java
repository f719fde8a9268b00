package com.calrefen.android.plugin.sdk;

import java.util.HashMap;

/**
 * One slate of a slate ad (Extension Slates/Slate): its creative, trackers, elements, the slate
 * it goes on to (next) or links to on a click, and the display flags SlateManager derives.
 */
final class Slate {

	int id;
	YuMeOrientation orientation = YuMeOrientation.NONE;
	AdCreative creative;
	TrackingEvents trackingEvents;

	/** Url chosen from the creative, and the kind of asset it is. */
	String selectedUrl;
	AssetType assetType = AssetType.NONE;
	/** Video asset of a click-to-video slate (none is read from the playlist). */
	MediaFile videoAsset;

	/** Goes on to the next slate when it ends. */
	boolean linked;
	boolean clickable;
	boolean swipeEnabled;
	boolean overlaysEnabled;
	boolean overlaysPrepared;
	boolean hasControlBar;
	boolean timeoutEnabled = true;

	private String slateId;
	private String target;
	private String linkedSlateId;
	private YuMeTransitionEffect transitionEffect = YuMeTransitionEffect.NONE;
	private int duration;
	private int cbInterval;
	private String trigger;
	private String action;
	private HashMap<Integer, CustomElement> elements;

	final String getSlateId() {
		return slateId;
	}

	final void setSlateId(String slateId) {
		this.slateId = slateId;
	}

	/** Id of the slate played when this one ends (Slate@next). */
	final String getTarget() {
		return target;
	}

	final void setTarget(String target) {
		this.target = target;
	}

	/** Id of the slate a click or swipe links to (ClickAction@slateId). */
	final String getLinkedSlateId() {
		return linkedSlateId;
	}

	final void setLinkedSlateId(String linkedSlateId) {
		this.linkedSlateId = linkedSlateId;
	}

	final YuMeTransitionEffect getTransitionEffect() {
		return transitionEffect;
	}

	final void setTransitionEffect(YuMeTransitionEffect transitionEffect) {
		this.transitionEffect = transitionEffect;
	}

	final int getDuration() {
		return duration;
	}

	final void setDuration(int duration) {
		this.duration = duration;
	}

	/** Seconds the control bar stays shown (ControlBarActiveTime). */
	final int getCbInterval() {
		return cbInterval;
	}

	final void setCbInterval(int cbInterval) {
		this.cbInterval = cbInterval;
	}

	/** User action that flips the slate: tap or swipe (UserAction). */
	final String getTrigger() {
		return trigger;
	}

	final void setTrigger(String trigger) {
		this.trigger = trigger;
	}

	/** What a click does (ClickAction text), e.g. link_to_slate. */
	final String getAction() {
		return action;
	}

	final void setAction(String action) {
		this.action = action;
	}

	final void addElement(int id, CustomElement element) {
		if (elements == null) {
			elements = new HashMap<Integer, CustomElement>();
		}
		elements.put(Integer.valueOf(id), element);
	}

	final HashMap<Integer, CustomElement> getElements() {
		return elements;
	}
}
