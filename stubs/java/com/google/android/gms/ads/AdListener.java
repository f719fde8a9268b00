/* Stand-in for Google Mobile Ads (Play Services ads), an ad service: not the real library, only the members this project calls; it shows no ad. */
package com.google.android.gms.ads;

/** Hears an ad's life: each method does nothing unless overridden. */
public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}
}
