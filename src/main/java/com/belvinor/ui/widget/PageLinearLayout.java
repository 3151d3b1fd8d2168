package com.belvinor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root of a banner page: drawn scaled about its centre, so the page in front can be shown
 * larger than its neighbours.
 */
public class PageLinearLayout extends LinearLayout {

	public PageLinearLayout(Context context) {
		super(context);
	}

	public PageLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Scales width and height alike (1 is the natural size).
	 */
	public void setScaleBoth(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}
}
