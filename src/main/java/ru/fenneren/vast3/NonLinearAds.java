/*
 * Holds the tracking events and NonLinear items of a non-linear ad group. getNonLinear creates its
 * list on first call, so callers add to it directly, with no setter.
 */
package ru.fenneren.vast3;

import java.util.ArrayList;
import java.util.List;

public class NonLinearAds {

	protected List<Tracking> trackingEvents;

	protected List<NonLinear> nonLinear;

	public List<Tracking> getTrackingEvents() {
		return trackingEvents;
	}

	public void setTrackingEvents(List<Tracking> trackingEvents) {
		this.trackingEvents = trackingEvents;
	}

	public List<NonLinear> getNonLinear() {
		if (nonLinear == null) {
			nonLinear = new ArrayList<NonLinear>();
		}
		return nonLinear;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		return sb.toString();
	}
}
