/* Stand-in for Google Mobile Ads (Play Services ads), an ad service: not the real library, only the members this project calls; it shows no ad. */
package com.google.android.gms.ads.doubleclick;

/** Hears the app events a DFP creative sends. */
public interface AppEventListener {
	void onAppEvent(String name, String info);
}
