/* Stand-in for Google Mobile Ads (Play Services ads), an ad service: not the real library, only the members this project calls; it shows no ad. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

/**
 * A DFP interstitial. loadAd answers on the main thread: with an ad unit id the ad is loaded and the
 * listener hears onAdLoaded, else onAdFailedToLoad (invalid request). show() opens a loaded ad once
 * (onAdOpened) and it is then no longer loaded.
 */
public final class PublisherInterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public PublisherInterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(PublisherAdRequest request) {
		final boolean valid = request != null && adUnitId != null && context != null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				loaded = valid;
				if (adListener == null) {
					return;
				}
				if (valid) {
					adListener.onAdLoaded();
				} else {
					adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		if (adListener != null) {
			adListener.onAdOpened();
		}
	}
}
