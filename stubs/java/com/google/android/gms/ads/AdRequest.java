/*
 * Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads in Play services): a request
 * for an ad, which the stand-in AdView never sends.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
