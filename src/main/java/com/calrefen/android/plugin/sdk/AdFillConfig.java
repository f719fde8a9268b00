package com.calrefen.android.plugin.sdk;

import java.util.ArrayList;

/**
 * What a prefetch of an ad needs: the ad, its assets to fetch, the Filled and Unfilled callback
 * urls and the intervals of the extension (seconds; negative while unset).
 */
final class AdFillConfig {

	private Ad ad;
	private final ArrayList<PrefetchAsset> assets = new ArrayList<PrefetchAsset>();
	private String filledUrl;
	private String unfilledUrl;
	private int prefetchCallbackInterval = -1;
	private int creativeRetryInterval = -1;
	private int creativeRetryAttempts = -1;

	/**
	 * Takes the intervals of an earlier fill as the starting values; null keeps them unset.
	 */
	final void initialize(AdFillConfig previous) {
		if (previous != null) {
			prefetchCallbackInterval = previous.prefetchCallbackInterval;
			creativeRetryInterval = previous.creativeRetryInterval;
			creativeRetryAttempts = previous.creativeRetryAttempts;
		}
	}

	final Ad getAd() {
		return ad;
	}

	final void setAd(Ad ad) {
		this.ad = ad;
	}

	final ArrayList<PrefetchAsset> getAssets() {
		return assets;
	}

	final void addAsset(PrefetchAsset asset) {
		assets.add(asset);
	}

	final String getFilledUrl() {
		return filledUrl;
	}

	final void setFilledUrl(String filledUrl) {
		this.filledUrl = filledUrl;
	}

	final String getUnfilledUrl() {
		return unfilledUrl;
	}

	final void setUnfilledUrl(String unfilledUrl) {
		this.unfilledUrl = unfilledUrl;
	}

	final int getPrefetchCallbackInterval() {
		return prefetchCallbackInterval;
	}

	final void setPrefetchCallbackInterval(int prefetchCallbackInterval) {
		this.prefetchCallbackInterval = prefetchCallbackInterval;
	}

	final int getCreativeRetryInterval() {
		return creativeRetryInterval;
	}

	final void setCreativeRetryInterval(int creativeRetryInterval) {
		this.creativeRetryInterval = creativeRetryInterval;
	}

	final int getCreativeRetryAttempts() {
		return creativeRetryAttempts;
	}

	final void setCreativeRetryAttempts(int creativeRetryAttempts) {
		this.creativeRetryAttempts = creativeRetryAttempts;
	}
}
