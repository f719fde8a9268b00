/* Stand-in for Google Mobile Ads (Play Services ads), an ad service: not the real library, only the members this project calls; it shows no ad. */
package com.google.android.gms.ads.mediation;

/** Extra parameters for one ad network, added to a request. */
public interface NetworkExtras {
}
