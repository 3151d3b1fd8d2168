/*
 * Draws one outlined circle per page of the attached ViewPager and a filled circle at the current
 * position, which may sit between two circles while the pager scrolls. The view registers itself
 * as the pager's page-change listener. Its three callbacks keep mCurrentPage and mPageOffset up to
 * date and redraw, and onDraw places the filled circle at their sum. The page count is read from
 * the pager's adapter at each measure and draw.
 */
package com.belvinor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of small circles under a ViewPager, one per page: every page's circle is outlined in the
 * stroke colour and the current page's is filled with the fill colour, following the pager as it
 * scrolls.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	/**
	 * In dp; the constructor multiplies it by the screen density, so density 2 gives a 6-pixel
	 * radius and a 2-pixel stroke.
	 */
	private static final float RADIUS_DP = 3f;
	private static final float STROKE_DP = 1f;

	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;

	private ViewPager mViewPager;
	private int mCurrentPage;
	/**
	 * How far the pager has moved from mCurrentPage toward the next page, as a fraction; it is 0
	 * when settled.
	 */
	private float mPageOffset;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = RADIUS_DP * density;
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(STROKE_DP * density);
		mPaintStroke.setColor(Color.GRAY);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.WHITE);
	}

	public void setFillColor(int color) {
		mPaintFill.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		mPaintStroke.setColor(color);
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		// Setting the same pager again returns early, so the listener is not added twice.
		if (mViewPager == viewPager) {
			return;
		}
		if (mViewPager != null) {
			// Detached from the old pager so its scrolling no longer moves the circles.
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = viewPager;
		if (mViewPager != null) {
			mViewPager.addOnPageChangeListener(this);
			mCurrentPage = mViewPager.getCurrentItem();
		}
		mPageOffset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Call when the pager's page count has changed.
	 */
	public void notifyDataSetChanged() {
		if (mViewPager != null) {
			mCurrentPage = mViewPager.getCurrentItem();
		}
		requestLayout();
		invalidate();
	}

	private int getPageCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		float stroke = mPaintStroke.getStrokeWidth();
		// Circles of diameter 2r with a gap of r between them, plus one stroke width on each side;
		// with r 6, stroke 2 and 4 pages this is 48 + 18 + 4 = 70 pixels before padding.
		int wanted = getPaddingLeft() + getPaddingRight()
				+ Math.round(count * 2 * mRadius + Math.max(0, count - 1) * mRadius + stroke * 2);
		int wantedHeight = getPaddingTop() + getPaddingBottom() + Math.round(2 * mRadius + stroke * 2);
		setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float step = 3 * mRadius;
		// Centres are 3r apart, so the gaps are r wide; left is the first centre with the row
		// centred inside the padding, so a 100-pixel inner width and a 66-pixel row put it 17 + 6
		// = 23 pixels past the left padding.
		float rowWidth = count * 2 * mRadius + (count - 1) * mRadius;
		float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float left = getPaddingLeft() + (innerWidth - rowWidth) / 2f + mRadius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, mPaintStroke);
		}
		// Page 1 at offset 0.5 puts the fill halfway between the second and third circles; the
		// clamp keeps it on the last circle when the page count has shrunk below the stored page.
		float current = Math.min(count - 1, mCurrentPage + mPageOffset);
		canvas.drawCircle(left + current * step, cy, mRadius, mPaintFill);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		// While the pager scrolls, onPageScrolled moves the filled circle.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			// Only while idle: during a drag or settle, taking the selection here would jump the
			// fill ahead of the scroll.
			mCurrentPage = position;
			mPageOffset = 0;
		}
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		// Back at rest, the pager's own current item is taken, which clears any offset left by the
		// last scroll callback.
		if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
			mCurrentPage = mViewPager.getCurrentItem();
			mPageOffset = 0;
			invalidate();
		}
	}
}
