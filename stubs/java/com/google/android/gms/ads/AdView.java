/*
 * Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads in Play services): an empty
 * view that shows no ad. loadAd sends nothing, so the view stays empty (no size with wrap_content).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** No ad network is reached; nothing is shown. */
	public void loadAd(AdRequest request) {
	}
}
