/* Stand-in for Google Mobile Ads (Play Services ads), an ad service: not the real library, only the members this project calls; it shows no ad. */
package com.google.android.gms.ads.identifier;

/** Present so that a class-path check for Play Services (Class.forName of this class) finds it; no member is called. */
public class AdvertisingIdClient {
}
