package com.belvinor.ui.widget.slidemenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * A content view that slides aside to uncover a menu behind it: the menu on the left, and in
 * LEFT_RIGHT mode a secondary menu on the right. The content stays visible by the behind offset
 * while a menu is open. Menus open and close from code (showMenu, showSecondaryMenu,
 * showContent, toggle) and, as the touch mode allows, by dragging the content sideways; a tap on
 * the uncovered edge of the content closes an open menu.
 */
public class SlidingMenu extends ViewGroup {

	/** Only the left menu. */
	public static final int LEFT = 0;
	/** The left menu and the secondary menu on the right. */
	public static final int LEFT_RIGHT = 2;

	/** Drags start only near the edges of the content. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** Drags start anywhere on the content. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** The content can't be dragged; menus open from code only. */
	public static final int TOUCHMODE_NONE = 2;

	/** Called when the left menu starts to open. */
	public interface OnOpenListener {
		void onOpen();
	}

	/** Called when an open menu starts to close. */
	public interface OnCloseListener {
		void onClose();
	}

	/** Called when the content has come back and no menu shows any more. */
	public interface OnClosedListener {
		void onClosed();
	}

	private static final int MARGIN_DP = 48;
	private static final int MAX_DURATION_MS = 250;
	private static final int MIN_FLING_DP = 400;

	private final FrameLayout mMenuFrame;
	private final FrameLayout mSecondaryMenuFrame;
	private final FrameLayout mContentFrame;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private Drawable mSecondaryShadowDrawable;
	private float mFadeDegree;

	private OnOpenListener mOpenListener;
	private OnOpenListener mSecondaryOpenListener;
	private OnCloseListener mCloseListener;
	private OnClosedListener mClosedListener;

	/**
	 * How far the content has moved, in menu widths: 1 with the left menu open, -1 with the
	 * secondary menu open, 0 with the content in place.
	 */
	private float mOffset;
	/** Where the content is going or rests: -1, 0 or 1. */
	private int mTarget;
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	private final int mMarginWidth;
	private final int mMinFlingVelocity;
	private final android.graphics.Paint mFadePaint = new android.graphics.Paint();

	private VelocityTracker mVelocityTracker;
	private float mDownX, mDownY;
	private float mDragStartOffset;
	private boolean mDragging;
	private boolean mDragAllowed;
	private boolean mDownOnOpenContent;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMenuFrame = new FrameLayout(context);
		mSecondaryMenuFrame = new FrameLayout(context);
		mContentFrame = new FrameLayout(context);
		mMenuFrame.setVisibility(View.INVISIBLE);
		mSecondaryMenuFrame.setVisibility(View.INVISIBLE);
		addView(mMenuFrame);
		addView(mSecondaryMenuFrame);
		// Last, so it is drawn over the menus and gets touches first.
		addView(mContentFrame);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMarginWidth = dp(MARGIN_DP);
		mMinFlingVelocity = dp(MIN_FLING_DP);
		mFadePaint.setColor(Color.BLACK);
	}

	private int dp(int value) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics()));
	}

	// ---- content and menus

	/** The frame that holds the content view. */
	public FrameLayout getContentFrame() {
		return mContentFrame;
	}

	public void setContent(View view) {
		setFrameView(mContentFrame, view);
	}

	public void setMenu(int layoutResId) {
		inflateInto(mMenuFrame, layoutResId);
	}

	public void setSecondaryMenu(int layoutResId) {
		inflateInto(mSecondaryMenuFrame, layoutResId);
	}

	private void inflateInto(FrameLayout frame, int layoutResId) {
		frame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, frame, true);
	}

	private static void setFrameView(FrameLayout frame, View view) {
		frame.removeAllViews();
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		frame.addView(view, params);
	}

	// ---- settings

	public void setMode(int mode) {
		if (mode != LEFT && mode != LEFT_RIGHT) {
			throw new IllegalArgumentException("SlidingMenu mode must be LEFT or LEFT_RIGHT");
		}
		mMode = mode;
		if (mode == LEFT && (mTarget < 0 || mOffset < 0)) {
			// The secondary menu is gone with this mode.
			stopAnimation();
			mTarget = 0;
			setOffset(0);
		}
	}

	public void setTouchModeAbove(int touchMode) {
		if (touchMode != TOUCHMODE_MARGIN && touchMode != TOUCHMODE_FULLSCREEN
				&& touchMode != TOUCHMODE_NONE) {
			throw new IllegalArgumentException("Unknown touch mode " + touchMode);
		}
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidth(int pixels) {
		mShadowWidth = pixels;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** How much of the content stays in view while a menu is open. */
	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setBehindOffset(int pixels) {
		mBehindOffset = pixels;
		requestLayout();
	}

	/** How dark a menu is drawn while it is still mostly covered: 0 (not at all) to 1. */
	public void setFadeDegree(float degree) {
		if (degree < 0 || degree > 1) {
			throw new IllegalArgumentException("The fade degree must be between 0 and 1");
		}
		mFadeDegree = degree;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setSecondaryOnOpenListner(OnOpenListener listener) {
		mSecondaryOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	// ---- opening and closing

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		moveTo(1, animate);
	}

	/** Opens the secondary (right) menu; only in LEFT_RIGHT mode. */
	public void showSecondaryMenu() {
		showSecondaryMenu(true);
	}

	public void showSecondaryMenu(boolean animate) {
		if (mMode == LEFT_RIGHT) {
			moveTo(-1, animate);
		}
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		moveTo(0, animate);
	}

	/** Closes an open menu, or opens the left menu. */
	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (isMenuShowing()) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	/** Whether a menu (left or secondary) is open or opening. */
	public boolean isMenuShowing() {
		return mTarget != 0;
	}

	public boolean isSecondaryMenuShowing() {
		return mTarget < 0;
	}

	private void moveTo(int target, boolean animate) {
		int previous = mTarget;
		mTarget = target;
		if (target != previous) {
			if (target == 1 && mOpenListener != null) {
				mOpenListener.onOpen();
			} else if (target == -1 && mSecondaryOpenListener != null) {
				mSecondaryOpenListener.onOpen();
			} else if (target == 0 && mCloseListener != null) {
				mCloseListener.onClose();
			}
		}
		stopAnimation();
		int menuWidth = getMenuWidth();
		if (!animate || menuWidth <= 0 || getWindowToken() == null || mOffset == target) {
			setOffset(target);
			onSettled();
			return;
		}
		int duration = Math.max(1, Math.round(MAX_DURATION_MS * Math.min(1f, Math.abs(target - mOffset))));
		mAnimator = ValueAnimator.ofFloat(mOffset, target);
		mAnimator.setDuration(duration);
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCancelled) {
					mAnimator = null;
					setOffset(mTarget);
					onSettled();
				}
			}
		});
		mAnimator.start();
	}

	private void onSettled() {
		if (mTarget == 0 && mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}

	private void stopAnimation() {
		if (mAnimator != null) {
			ValueAnimator animator = mAnimator;
			mAnimator = null;
			animator.cancel();
		}
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void setOffset(float offset) {
		mOffset = offset;
		mContentFrame.setTranslationX(offset * getMenuWidth());
		mMenuFrame.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		mSecondaryMenuFrame.setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	// ---- layout and drawing

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menuWidth = Math.max(0, width - mBehindOffset);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mContentFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int menuSpec = MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY);
		mMenuFrame.measure(menuSpec, heightSpec);
		mSecondaryMenuFrame.measure(menuSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = Math.max(0, width - mBehindOffset);
		mContentFrame.layout(0, 0, width, height);
		mMenuFrame.layout(0, 0, menuWidth, height);
		mSecondaryMenuFrame.layout(width - menuWidth, 0, width, height);
		if (mAnimator == null && !mDragging) {
			setOffset(mTarget);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if ((child == mMenuFrame || child == mSecondaryMenuFrame) && child.getVisibility() == View.VISIBLE
				&& mFadeDegree > 0) {
			int alpha = Math.round(255 * mFadeDegree * (1 - Math.abs(mOffset)));
			if (alpha > 0) {
				mFadePaint.setAlpha(alpha);
				canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), mFadePaint);
			}
		}
		return more;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadowWidth <= 0) {
			return;
		}
		int contentLeft = Math.round(mContentFrame.getLeft() + mContentFrame.getTranslationX());
		if (mOffset > 0 && mShadowDrawable != null) {
			mShadowDrawable.setBounds(contentLeft - mShadowWidth, 0, contentLeft, getHeight());
			mShadowDrawable.draw(canvas);
		} else if (mOffset < 0 && mSecondaryShadowDrawable != null) {
			int contentRight = contentLeft + mContentFrame.getWidth();
			mSecondaryShadowDrawable.setBounds(contentRight, 0, contentRight + mShadowWidth, getHeight());
			mSecondaryShadowDrawable.draw(canvas);
		}
	}

	// ---- touch

	private boolean isOnContent(float x) {
		float left = mContentFrame.getLeft() + mContentFrame.getTranslationX();
		return x >= left && x < left + mContentFrame.getWidth();
	}

	/** Whether a drag may start at this x while no menu is open. */
	private boolean canStartDragAt(float x) {
		switch (mTouchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			return x <= mMarginWidth || (mMode == LEFT_RIGHT && x >= getWidth() - mMarginWidth);
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			onDown(event);
			// A touch on the content while a menu is open belongs to the menu: it closes it.
			return mDownOnOpenContent;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			trackVelocity(event);
			return checkDragStart(event);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			endTouch();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			onDown(event);
			return mDownOnOpenContent || mDragAllowed;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(event);
			if (!mDragging) {
				checkDragStart(event);
			}
			if (mDragging) {
				dragTo(event.getX());
			}
			return mDragging || mDownOnOpenContent || mDragAllowed;
		case MotionEvent.ACTION_UP:
			trackVelocity(event);
			if (mDragging) {
				finishDrag();
			} else if (mDownOnOpenContent) {
				showContent();
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				moveTo(Math.round(mOffset), true);
			}
			endTouch();
			return true;
		default:
			return false;
		}
	}

	private void onDown(MotionEvent event) {
		mDownX = event.getX();
		mDownY = event.getY();
		mDragging = false;
		boolean open = mOffset != 0 || mTarget != 0;
		mDownOnOpenContent = open && isOnContent(mDownX);
		mDragAllowed = open ? mDownOnOpenContent : mTouchModeAbove != TOUCHMODE_NONE && canStartDragAt(mDownX);
		if (mVelocityTracker != null) {
			mVelocityTracker.clear();
		}
		trackVelocity(event);
	}

	private boolean checkDragStart(MotionEvent event) {
		if (mDragging) {
			return true;
		}
		if (!mDragAllowed || getMenuWidth() <= 0) {
			return false;
		}
		float dx = event.getX() - mDownX;
		float dy = event.getY() - mDownY;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		if (mOffset == 0 && mTarget == 0) {
			// From the closed state: right opens the left menu, left the secondary one.
			if (dx < 0 && mMode != LEFT_RIGHT) {
				return false;
			}
		}
		stopAnimation();
		mDragging = true;
		mDragStartOffset = mOffset;
		// Start from where the finger is now, so the content does not jump by the slop.
		mDownX = event.getX();
		getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}

	private void dragTo(float x) {
		float offset = mDragStartOffset + (x - mDownX) / getMenuWidth();
		float min;
		float max;
		if (mDragStartOffset > 0) {
			min = 0;
			max = 1;
		} else if (mDragStartOffset < 0) {
			min = -1;
			max = 0;
		} else {
			min = mMode == LEFT_RIGHT ? -1 : 0;
			max = 1;
		}
		setOffset(Math.max(min, Math.min(max, offset)));
	}

	private void finishDrag() {
		mDragging = false;
		float velocity = 0;
		if (mVelocityTracker != null) {
			mVelocityTracker.computeCurrentVelocity(1000);
			velocity = mVelocityTracker.getXVelocity();
		}
		int target;
		if (Math.abs(velocity) >= mMinFlingVelocity) {
			if (mOffset > 0) {
				target = velocity > 0 ? 1 : 0;
			} else if (mOffset < 0) {
				target = velocity < 0 ? -1 : 0;
			} else {
				target = 0;
			}
		} else {
			target = Math.abs(mOffset) > 0.5f ? (mOffset > 0 ? 1 : -1) : 0;
		}
		moveTo(target, true);
	}

	private void trackVelocity(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	private void endTouch() {
		mDragging = false;
		mDownOnOpenContent = false;
		mDragAllowed = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
