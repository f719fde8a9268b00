package com.calrefen.android.plugin.sdk;

import java.util.ArrayList;

/**
 * Banner handler: takes the banner playlist response, checks the parsed ads and shows the one chosen.
 */
interface YuMeBannerHandlerInterface {

	void didBannerResponseReceived(String responseString);

	void didBannerResponseFailed();

	void handleParsedBannerPlaylist(ArrayList<Ad> plArray);

	boolean isRequiredBannerAssetPresent(Ad obtainedBannerAd);

	boolean isValidPlaylistResponseReceived(Ad ad);
}
