/* Stand-in for the ad SDK (com.calrefen.android.sdk.banner), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk.banner;

import com.calrefen.android.sdk.YuMeAdEvent;
import com.calrefen.android.sdk.YuMeAdStatus;
import com.google.android.gms.ads.AdListener;

/** Passes a DFP ad's events on to the status listener of the YuMeAdView that shows it. */
public class DfpAdListener extends AdListener {
	private final YuMeAdView adView;
	private final YuMeAdView owner;

	/** adView: the view the events are reported for; owner: the view whose statusListener hears them. */
	public DfpAdListener(YuMeAdView adView, YuMeAdView owner) {
		this.adView = adView;
		this.owner = owner;
	}

	@Override
	public void onAdLoaded() {
		report(YuMeAdEvent.AD_READY_TO_PLAY, YuMeAdStatus.NONE);
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Logger.getInstance().error("DFP ad failed to load, error code: " + errorCode);
		report(YuMeAdEvent.AD_NOT_READY, YuMeAdStatus.REQUEST_FAILED);
	}

	@Override
	public void onAdOpened() {
		report(YuMeAdEvent.AD_PLAYING, YuMeAdStatus.NONE);
	}

	@Override
	public void onAdClosed() {
		report(YuMeAdEvent.AD_COMPLETED, YuMeAdStatus.PLAYBACK_SUCCESS);
	}

	@Override
	public void onAdLeftApplication() {
		report(YuMeAdEvent.AD_CLICKED, YuMeAdStatus.NONE);
	}

	private void report(YuMeAdEvent event, YuMeAdStatus status) {
		Logger.getInstance().debug("DFP ad event: " + event + ", status: " + status);
		if (owner != null && owner.statusListener != null) {
			owner.statusListener.YuMeAdView_EventListener(adView, event, status);
		}
	}
}
