/*
 * Lays out one child per adapter item side by side, each the size of the view, and shows a page by
 * scrolling the view horizontally to page index times width. A sideways drag past the touch slop
 * starts tracking, and finger moves change the scroll directly. On release, stopTracking picks a
 * page from the fling velocity or the nearest page and slides there with the Scroller, which
 * computeScroll advances each frame. mCurrentPage changes only through setCurrentPage, which
 * clamps it and fires onPageChanged, except in setAdapter, which resets it to 0 directly. onLayout
 * re-aligns the scroll to it whenever nothing is moving, and adapter changes rebuild every child
 * through the data set observer.
 */
package com.belvinor.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, each as large as the view, from a PagedAdapter; swiped sideways one page at
 * a time. The listener hears when a drag starts and ends and when the page changes.
 */
public class PagedView extends ViewGroup {

	public interface OnPagedViewChangeListener {
		void onStopTracking(PagedView pagedView);

		void onStartTracking(PagedView pagedView);

		void onPageChanged(PagedView pagedView, int oldPage, int newPage);
	}

	/**
	 * The slowest release, in dp per second, that counts as a fling; the constructor converts it
	 * to pixels using the density.
	 */
	private static final int MIN_FLING_DP = 300;
	/**
	 * The duration of a slide over a full page width; shorter slides take proportionally less.
	 */
	private static final int MAX_DURATION_MS = 400;

	private PagedAdapter mAdapter;
	private OnPagedViewChangeListener mListener;
	private int mCurrentPage;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX, mDownY, mLastX;
	private boolean mTracking;

	/**
	 * Both a data change and an invalidation rebuild all pages.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public PagedView(Context context) {
		this(context, null);
	}

	public PagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMinFlingVelocity = Math.round(MIN_FLING_DP * getResources().getDisplayMetrics().density);
	}

	public void setOnPageChangeListener(OnPagedViewChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the adapter's pages from the first one.
	 */
	public void setAdapter(PagedAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Set directly, so switching adapters fires no onPageChanged.
		mCurrentPage = 0;
		// Stopped before the scroll goes to 0, so a running slide does not carry on over the new
		// pages.
		mScroller.forceFinished(true);
		populate();
		scrollTo(0, 0);
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	private int getPageCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/**
	 * Jumps to a page at once (clamped to the pages there are).
	 */
	public void scrollToPage(int page) {
		// A running slide is stopped first; otherwise computeScroll would keep moving away from
		// the page set here.
		mScroller.forceFinished(true);
		setCurrentPage(page);
		scrollTo(mCurrentPage * getWidth(), 0);
	}

	/**
	 * Slides to a page (clamped to the pages there are).
	 */
	public void smoothScrollToPage(int page) {
		setCurrentPage(page);
		int dx = mCurrentPage * getWidth() - getScrollX();
		mScroller.forceFinished(true);
		if (dx != 0) {
			// The duration follows the distance: with width 1000, a 250-pixel move takes 250 * 400
			// / 1000 = 100 ms, and a page or more takes 400 ms; a zero width gives 0, raised to 1
			// below so startScroll gets a positive duration.
			int duration = getWidth() == 0 ? 0 : Math.min(MAX_DURATION_MS, Math.abs(dx) * MAX_DURATION_MS / getWidth());
			mScroller.startScroll(getScrollX(), 0, dx, 0, Math.max(1, duration));
		}
		// Triggers computeScroll on the next frame, which advances the slide.
		postInvalidateOnAnimation();
	}

	private void setCurrentPage(int page) {
		int count = getPageCount();
		// With 3 pages, 7 becomes 2 and -1 becomes 0; with no pages the result is 0.
		int newPage = count == 0 ? 0 : Math.max(0, Math.min(count - 1, page));
		int oldPage = mCurrentPage;
		mCurrentPage = newPage;
		// The listener hears only real changes, and only while there are pages.
		if (oldPage != newPage && count > 0 && mListener != null) {
			mListener.onPageChanged(this, oldPage, newPage);
		}
	}

	/** Builds one child per page, anew each time the adapter's data changes. */
	private void populate() {
		// Every child is dropped and made anew with no view to reuse, so page views do not survive
		// a data change.
		removeAllViews();
		int count = getPageCount();
		for (int i = 0; i < count; i++) {
			View page = mAdapter.getView(i, null, this);
			ViewGroup.LayoutParams params = page.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			// Each child is added without a layout request; a single requestLayout follows the
			// loop.
			addViewInLayout(page, -1, params, true);
		}
		// With fewer pages than before, the view moves to the last page; with none, count - 1 is
		// -1, which setCurrentPage clamps to 0.
		if (mCurrentPage >= count) {
			scrollToPage(count - 1);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Every page is measured exactly to the space inside the padding, whatever size its own
		// layout params ask for.
		int pageWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int pageHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
		int widthSpec = MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Pages are spaced by the full view width, the same step the scroll uses, so a scrollX
			// of page times width shows that page.
			int left = i * width + getPaddingLeft();
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
		}
		// Runs only when no slide or drag is active, so a resize keeps the page in view: on page
		// 2, a width going from 1000 to 800 moves the scroll from 2000 to 1600.
		if (mScroller.isFinished() && !mTracking) {
			scrollTo(mCurrentPage * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		// Runs while drawing; each step schedules another frame until the scroller is done.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownY = event.getY();
			trackVelocity(event, true);
			// A touch during a slide catches the pages where they are.
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
				startTracking();
			}
			// True only when a slide was caught, so the rest of the gesture comes to onTouchEvent;
			// otherwise the children get the touch.
			return mTracking;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(event, false);
			if (!mTracking && getPageCount() > 1) {
				float dx = Math.abs(event.getX() - mDownX);
				float dy = Math.abs(event.getY() - mDownY);
				// A drag starts only when the finger has moved farther sideways than up or down
				// and past the touch slop, and only with two or more pages.
				if (dx > mTouchSlop && dx > dy) {
					// The drag is measured from here, so the pages do not jump by the slop
					// distance.
					mLastX = event.getX();
					startTracking();
				}
			}
			return mTracking;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTracking) {
				stopTracking(event.getActionMasked() == MotionEvent.ACTION_CANCEL);
			}
			return false;
		default:
			return mTracking;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownY = event.getY();
			trackVelocity(event, true);
			// With one page or none, the touch is not taken and is left to the parent.
			return getPageCount() > 1;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(event, false);
			if (!mTracking) {
				if (Math.abs(event.getX() - mDownX) > mTouchSlop && getPageCount() > 1) {
					mLastX = event.getX();
					startTracking();
				}
			} else {
				int maxScroll = Math.max(0, (getPageCount() - 1) * getWidth());
				// Moving the finger left raises scrollX by the same amount, clamped between the
				// first and last page: with 3 pages 1000 wide, 1950 moved by 100 stops at 2000.
				int scrollX = Math.round(getScrollX() + mLastX - event.getX());
				mLastX = event.getX();
				scrollTo(Math.max(0, Math.min(maxScroll, scrollX)), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The last movement is added before stopTracking reads the velocity.
			trackVelocity(event, false);
			if (mTracking) {
				stopTracking(event.getActionMasked() == MotionEvent.ACTION_CANCEL);
			}
			return true;
		default:
			return true;
		}
	}

	private void startTracking() {
		mTracking = true;
		if (getParent() != null) {
			// Keeps a parent from taking over the gesture once the pages are being dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (mListener != null) {
			mListener.onStartTracking(this);
		}
	}

	private void stopTracking(boolean cancelled) {
		mTracking = false;
		int width = getWidth();
		int target = mCurrentPage;
		if (width > 0) {
			float velocity = 0;
			if (mVelocityTracker != null && !cancelled) {
				// Velocity is in pixels per second; a cancelled gesture ignores it and goes to the
				// nearest page.
				mVelocityTracker.computeCurrentVelocity(1000);
				velocity = mVelocityTracker.getXVelocity();
			}
			// A fast move to the left goes to the page right of the one at the left edge, a fast
			// move to the right goes to that page, and anything else goes to the nearest page:
			// with width 1000 and scrollX 1300 these give 2, 1 and 1. A zero width keeps the
			// current page.
			if (velocity <= -mMinFlingVelocity) {
				target = getScrollX() / width + 1;
			} else if (velocity >= mMinFlingVelocity) {
				target = getScrollX() / width;
			} else {
				target = Math.round((float) getScrollX() / width);
			}
		}
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		// smoothScrollToPage clamps the target, so a fling past the last page stays there;
		// onPageChanged fires inside it, before onStopTracking.
		smoothScrollToPage(target);
		if (mListener != null) {
			mListener.onStopTracking(this);
		}
	}

	private void trackVelocity(MotionEvent event, boolean restart) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		} else if (restart) {
			// A new gesture clears old movements, so the velocity covers only this gesture.
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(event);
	}
}
