/* Stand-in for the ad SDK (com.calrefen.android.sdk.banner), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk.banner;

import com.google.android.gms.ads.doubleclick.AppEventListener;

/** Passes a DFP ad's app events on to the status listener of the YuMeAdView that shows it. */
public class DfpAppEventListener implements AppEventListener {
	private final YuMeAdView adView;
	private final YuMeAdView owner;

	public DfpAppEventListener(YuMeAdView adView, YuMeAdView owner) {
		this.adView = adView;
		this.owner = owner;
	}

	@Override
	public void onAppEvent(String name, String info) {
		Logger.getInstance().debug("DFP app event: " + name + " = " + info);
		if (owner != null && owner.statusListener != null) {
			owner.statusListener.YuMeAdView_AppEvent(adView, name, info);
		}
	}
}
