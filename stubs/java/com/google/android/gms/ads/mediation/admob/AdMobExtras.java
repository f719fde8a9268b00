/* Stand-in for Google Mobile Ads (Play Services ads), an ad service: not the real library, only the members this project calls; it shows no ad. */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

/** Extra key/value parameters sent with a request. */
public final class AdMobExtras implements NetworkExtras {
	private final Bundle extras;

	public AdMobExtras(Bundle extras) {
		this.extras = extras != null ? new Bundle(extras) : new Bundle();
	}
}
