/*
 * Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads in Play services): the size of
 * a banner.
 */
package com.google.android.gms.ads;

public final class AdSize {

	/** As Google's: full screen width (-1) and a height that fits the screen (-2). */
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
