/* Stand-in for Google Mobile Ads (Play Services ads), an ad service: not the real library, only the members this project calls; it shows no ad. */
package com.google.android.gms.ads;

/** A banner size in dp; SMART_BANNER is full width (-1) and automatic height (-2). */
public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
	public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600);
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
