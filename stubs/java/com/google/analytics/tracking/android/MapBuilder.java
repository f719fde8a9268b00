/* Stand-in for Google Analytics v3 (MapBuilder), which no registry serves: not the real library, only the members this project calls. */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/** Builds the field map of one hit; null values are left out. */
public class MapBuilder {
	public static final String HIT_TYPE = "&t";
	public static final String SCREEN_NAME = "&cd";
	public static final String EVENT_CATEGORY = "&ec";
	public static final String EVENT_ACTION = "&ea";
	public static final String EVENT_LABEL = "&el";
	public static final String EVENT_VALUE = "&ev";

	private final Map<String, String> fields = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set(HIT_TYPE, "event").set(EVENT_CATEGORY, category).set(EVENT_ACTION, action)
				.set(EVENT_LABEL, label).set(EVENT_VALUE, value == null ? null : value.toString());
	}

	public MapBuilder set(String field, String value) {
		if (value != null)
			fields.put(field, value);
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(fields);
	}
}
