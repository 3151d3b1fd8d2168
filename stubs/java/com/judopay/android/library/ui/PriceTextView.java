/*
 * Stand-in for com.judopay.android.library.ui.PriceTextView (Judo Android SDK): a plain TextView
 * holding the price shown.
 */
package com.judopay.android.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PriceTextView extends TextView {

	public PriceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
