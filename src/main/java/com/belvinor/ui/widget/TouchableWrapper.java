package com.belvinor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame (around a map) that reports when a finger goes down on it and when it lifts, before
 * its children get the touch.
 */
public class TouchableWrapper extends FrameLayout {

	public interface OnWrapperTouchListener {
		/**
		 * @param viewIsTouched true when a touch starts, false when it ends or is cancelled
		 */
		void onWrapperTouch(boolean viewIsTouched);
	}

	private OnWrapperTouchListener mListener;

	public TouchableWrapper(Context context) {
		super(context);
	}

	public TouchableWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnWrapperTouchListener(OnWrapperTouchListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (mListener != null) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mListener.onWrapperTouch(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mListener.onWrapperTouch(false);
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
