/* Stand-in for Google Mobile Ads (Play Services ads), an ad service: not the real library, only the members this project calls; it shows no ad. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * A DFP banner view. loadAd answers on the main thread: a request with an ad unit id and at least
 * one size reports a loaded ad to the listener, else a failed load (invalid request). A paused
 * view holds its answer until resume; a destroyed view reports nothing.
 */
public class PublisherAdView extends FrameLayout {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdSize[] adSizes;
	private AdListener adListener;
	private AppEventListener appEventListener;
	private boolean paused;
	private boolean destroyed;
	private Runnable pendingAnswer;
	private int manualImpressions;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setAppEventListener(AppEventListener appEventListener) {
		this.appEventListener = appEventListener;
	}

	public void loadAd(PublisherAdRequest request) {
		if (destroyed) {
			return;
		}
		final boolean valid = request != null && adUnitId != null && adSizes != null && adSizes.length > 0;
		if (valid) {
			setMinimumWidth(Math.max(adSizes[0].getWidth(), 0));
			setMinimumHeight(Math.max(adSizes[0].getHeight(), 0));
		}
		pendingAnswer = new Runnable() {
			@Override
			public void run() {
				pendingAnswer = null;
				if (destroyed || adListener == null) {
					return;
				}
				if (valid) {
					adListener.onAdLoaded();
				} else {
					adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_INVALID_REQUEST);
				}
			}
		};
		if (!paused) {
			handler.post(pendingAnswer);
		}
	}

	public void recordManualImpression() {
		manualImpressions++;
	}

	public void pause() {
		paused = true;
		if (pendingAnswer != null) {
			handler.removeCallbacks(pendingAnswer);
		}
	}

	public void resume() {
		paused = false;
		if (pendingAnswer != null && !destroyed) {
			handler.post(pendingAnswer);
		}
	}

	public void destroy() {
		destroyed = true;
		if (pendingAnswer != null) {
			handler.removeCallbacks(pendingAnswer);
			pendingAnswer = null;
		}
		adListener = null;
		appEventListener = null;
	}
}
