package com.belvinor.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off (setPagingEnabled(false)); pages still change from
 * code (setCurrentItem, fake drags).
 */
public class ALCViewPager extends ViewPager {

	private boolean mPagingEnabled = true;

	public ALCViewPager(Context context) {
		super(context);
	}

	public ALCViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return mPagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mPagingEnabled && super.onTouchEvent(event);
	}
}
