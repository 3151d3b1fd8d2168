package com.belvinor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that takes over only vertical drags: a drag that is more sideways than up or down
 * is left to the child under the finger.
 */
public class VerticalScrollView extends ScrollView {

	private float mDownX;
	private float mDownY;

	public VerticalScrollView(Context context) {
		super(context);
	}

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - mDownX) > Math.abs(event.getY() - mDownY)) {
				return false;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(event);
	}
}
