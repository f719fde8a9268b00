package com.calrefen.android.plugin.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The custom elements of an ad (Extension CustomElements) by element id, in playlist order.
 * The map stays null until an element is added.
 */
final class CustomElements {

	/** Set once the elements have been sorted for display. */
	boolean prepared;

	private Map<Integer, CustomElement> elements;
	private int duration;

	final void addElement(int id, CustomElement element) {
		if (elements == null) {
			elements = new LinkedHashMap<Integer, CustomElement>();
		}
		elements.put(Integer.valueOf(id), element);
	}

	final Map<Integer, CustomElement> getElements() {
		return elements;
	}

	final CustomElement getElement(Integer id) {
		return elements != null ? elements.get(id) : null;
	}

	final void clearElements() {
		elements = null;
		prepared = false;
	}

	/** Duration of the asset the elements are shown over, in seconds. */
	final int getDuration() {
		return duration;
	}

	final void setDuration(int duration) {
		this.duration = duration;
	}
}
