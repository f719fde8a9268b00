/* Stand-in for Google Mobile Ads (Play Services ads), an ad service: not the real library, only the members this project calls; it shows no ad. */
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A DFP ad request, built by its Builder; it holds the targeting the app set. */
public final class PublisherAdRequest {
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	/**
	 * In this stub the targeting fields below are only held: PublisherAdView and
	 * PublisherInterstitialAd check just that a request is non-null, so keywords, location, test
	 * devices and the rest change no answer, unlike the real library, which sends this targeting
	 * with the ad request.
	 */
	final Date birthday;
	final int gender;
	final Location location;
	final String publisherProvidedId;
	final Set<String> keywords;
	final List<NetworkExtras> networkExtras;
	final Set<String> testDevices;
	final boolean childDirected;
	final boolean manualImpressionsEnabled;

	private PublisherAdRequest(Builder b) {
		birthday = b.birthday;
		gender = b.gender;
		location = b.location;
		publisherProvidedId = b.publisherProvidedId;
		keywords = new HashSet<String>(b.keywords);
		networkExtras = new ArrayList<NetworkExtras>(b.networkExtras);
		testDevices = new HashSet<String>(b.testDevices);
		childDirected = b.childDirected;
		manualImpressionsEnabled = b.manualImpressionsEnabled;
	}

	public static final class Builder {
		private Date birthday;
		private int gender;
		private Location location;
		private String publisherProvidedId;
		private final Set<String> keywords = new HashSet<String>();
		private final List<NetworkExtras> networkExtras = new ArrayList<NetworkExtras>();
		private final Set<String> testDevices = new HashSet<String>();
		private boolean childDirected;
		private boolean manualImpressionsEnabled;

		public Builder setBirthday(Date birthday) {
			this.birthday = birthday;
			return this;
		}

		public Builder setGender(int gender) {
			this.gender = gender;
			return this;
		}

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		public Builder setPublisherProvidedId(String publisherProvidedId) {
			this.publisherProvidedId = publisherProvidedId;
			return this;
		}

		public Builder addKeyword(String keyword) {
			keywords.add(keyword);
			return this;
		}

		public Builder addNetworkExtras(NetworkExtras extras) {
			networkExtras.add(extras);
			return this;
		}

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean childDirected) {
			this.childDirected = childDirected;
			return this;
		}

		public Builder setManualImpressionsEnabled(boolean enabled) {
			this.manualImpressionsEnabled = enabled;
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest(this);
		}
	}
}
