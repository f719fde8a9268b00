package com.calrefen.android.plugin.sdk;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders overlays by z-index, lowest first; entries without an element go last.
 */
final class OverlayZComparator implements Comparator<Map.Entry<Integer, CustomElement>>
{
	@Override
	public int compare(Map.Entry<Integer, CustomElement> a, Map.Entry<Integer, CustomElement> b)
	{
		CustomElement ea = a.getValue();
		CustomElement eb = b.getValue();
		if (ea == null || eb == null) {
			return (ea == null) ? ((eb == null) ? 0 : 1) : -1;
		}
		return Integer.compare(ea.getZIndex(), eb.getZIndex());
	}
}
