package com.belvinor.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image fits the view and can be zoomed with two fingers (up to three times)
 * or a double tap, and panned while zoomed. A single tap is a click. A new image starts fitted
 * again.
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	/** Zoom relative to the fitted image. */
	private float mScale = 1f;
	/** Size of the image when fitted. */
	private float mFitWidth, mFitHeight;
	private float mLastX, mLastY;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		super.setScaleType(ScaleType.MATRIX);
		setClickable(true);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mScale > MIN_SCALE) {
					fitImageToView();
				} else {
					zoomBy(DOUBLE_TAP_SCALE / mScale, e.getX(), e.getY());
				}
				return true;
			}
		});
		fitImageToView();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// The image is always placed by the zoom matrix.
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImageToView();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImageToView();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		fitImageToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImageToView();
	}

	/** Shows the whole image centred, at zoom 1. */
	private void fitImageToView() {
		mScale = MIN_SCALE;
		Drawable drawable = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (drawable == null || viewWidth == 0 || viewHeight == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float imageWidth = drawable.getIntrinsicWidth();
		float imageHeight = drawable.getIntrinsicHeight();
		float fit = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
		mFitWidth = imageWidth * fit;
		mFitHeight = imageHeight * fit;
		mMatrix.reset();
		mMatrix.setScale(fit, fit);
		mMatrix.postTranslate((viewWidth - mFitWidth) / 2f, (viewHeight - mFitHeight) / 2f);
		setImageMatrix(mMatrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		if (mFitWidth == 0) {
			return;
		}
		float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * factor));
		factor = newScale / mScale;
		mScale = newScale;
		mMatrix.postScale(factor, factor, focusX, focusY);
		keepImageInView();
		setImageMatrix(mMatrix);
	}

	/** An image smaller than the view is centred; a larger one leaves no gap at its edges. */
	private void keepImageInView() {
		mMatrix.getValues(mValues);
		float transX = mValues[Matrix.MTRANS_X];
		float transY = mValues[Matrix.MTRANS_Y];
		mMatrix.postTranslate(correction(transX, getWidth(), mFitWidth * mScale),
				correction(transY, getHeight(), mFitHeight * mScale));
	}

	private static float correction(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2f - trans;
		}
		if (trans > 0) {
			return -trans;
		}
		if (trans < viewSize - contentSize) {
			return viewSize - contentSize - trans;
		}
		return 0;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (mScale <= MIN_SCALE || mFitWidth == 0) {
			return false;
		}
		mMatrix.getValues(mValues);
		float transX = mValues[Matrix.MTRANS_X];
		float contentWidth = mFitWidth * mScale;
		if (contentWidth <= getWidth() + 1) {
			return false;
		}
		if (direction < 0) {
			// Room to pan towards the image's left edge.
			return transX < -1;
		}
		return transX + contentWidth > getWidth() + 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress() && mScale > MIN_SCALE && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				keepImageInView();
				setImageMatrix(mMatrix);
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Carry on panning with the finger that stays.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(remaining);
			mLastY = event.getY(remaining);
			break;
		default:
			break;
		}
		return true;
	}
}
