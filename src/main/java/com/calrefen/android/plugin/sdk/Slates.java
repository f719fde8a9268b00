package com.calrefen.android.plugin.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The slates of an ad by id, and their ids in playlist order.
 */
final class Slates {

	private final ArrayList<String> slateIds = new ArrayList<String>();
	private final HashMap<String, Slate> slateMap = new HashMap<String, Slate>();

	final void addSlateId(String slateId) {
		slateIds.add(slateId);
	}

	final void putSlate(Slate slate, String slateId) {
		slateMap.put(slateId, slate);
	}

	final Map<String, Slate> getSlateMap() {
		return slateMap;
	}

	final ArrayList<String> getSlateOrder() {
		return slateIds;
	}
}
