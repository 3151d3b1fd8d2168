package com.belvinor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs over a ViewPager, one per page titled with the adapter's page title, with a bar
 * under the selected tab that follows the pager as it scrolls. Tapping a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private static final int TAB_PADDING_DP = 12;
	private static final int TAB_TEXT_SIZE_SP = 12;

	private final TabStrip mTabStrip;
	private int mTabViewLayoutId;
	private int mTabViewTextViewId;
	private boolean mDistributeEvenly;
	private ViewPager mViewPager;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

	private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position < 0 || position >= mTabStrip.getChildCount()) {
				return;
			}
			mTabStrip.setSelection(position, positionOffset);
			View tab = mTabStrip.getChildAt(position);
			scrollToTab(position, tab == null ? 0 : Math.round(positionOffset * tab.getWidth()));
		}

		@Override
		public void onPageSelected(int position) {
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.setSelection(position, 0f);
				scrollToTab(position, 0);
			}
			markSelected(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;
		}
	};

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, new HorizontalScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Tabs are inflated from this layout, with the title put in its TextView textViewId.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	/**
	 * Whether the tabs share the width equally.
	 */
	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	/**
	 * The colours of the bar under the selected tab, used in turn by tab position.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		mTabStrip.setSelectedIndicatorColors(colors);
	}

	/**
	 * Builds the tabs from the pager's adapter; call again when the page count changes.
	 */
	public void setViewPager(ViewPager viewPager) {
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageChangeListener);
		}
		mViewPager = viewPager;
		mTabStrip.removeAllViews();
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(mPageChangeListener);
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView titleView = null;
			if (mTabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
				titleView = (TextView) tabView.findViewById(mTabViewTextViewId);
			}
			if (tabView == null) {
				tabView = createDefaultTabView(getContext());
			}
			if (titleView == null && tabView instanceof TextView) {
				titleView = (TextView) tabView;
			}
			if (mDistributeEvenly) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.MATCH_PARENT, 1f);
				tabView.setLayoutParams(params);
			}
			if (titleView != null) {
				titleView.setText(adapter.getPageTitle(i));
			}
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mTabStrip.addView(tabView);
		}
		int current = mViewPager.getCurrentItem();
		mTabStrip.setSelection(current, 0f);
		markSelected(current);
	}

	private TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setAllCaps(true);
		int padding = Math.round(TAB_PADDING_DP * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		return textView;
	}

	private void markSelected(int position) {
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			mTabStrip.getChildAt(i).setSelected(i == position);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mViewPager != null) {
			scrollToTab(mViewPager.getCurrentItem(), 0);
		}
	}

	private void scrollToTab(int tabIndex, int positionOffset) {
		if (tabIndex < 0 || tabIndex >= mTabStrip.getChildCount()) {
			return;
		}
		View tab = mTabStrip.getChildAt(tabIndex);
		int targetScrollX = tab.getLeft() + positionOffset;
		if (tabIndex > 0 || positionOffset > 0) {
			// Keep some of the previous tab in view.
			targetScrollX -= Math.round(2 * TAB_PADDING_DP * getResources().getDisplayMetrics().density);
		}
		scrollTo(targetScrollX, 0);
	}

	/**
	 * The row of tabs; draws a thin line along its bottom and the bar under the selected tab.
	 */
	private static class TabStrip extends LinearLayout {

		private static final int BORDER_DP = 1;
		private static final int INDICATOR_DP = 3;

		private final Paint mBorderPaint = new Paint();
		private final Paint mIndicatorPaint = new Paint();
		private final int mBorderThickness;
		private final int mIndicatorThickness;
		private int[] mIndicatorColors = new int[] { 0xFF33B5E5 };
		private int mSelectedPosition;
		private float mSelectionOffset;

		TabStrip(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			float density = getResources().getDisplayMetrics().density;
			mBorderThickness = Math.round(BORDER_DP * density);
			mIndicatorThickness = Math.round(INDICATOR_DP * density);
			mBorderPaint.setColor(Color.argb(0x26, 0, 0, 0));
		}

		void setSelectedIndicatorColors(int... colors) {
			mIndicatorColors = colors == null || colors.length == 0 ? new int[] { 0xFF33B5E5 } : colors;
			invalidate();
		}

		void setSelection(int position, float offset) {
			mSelectedPosition = position;
			mSelectionOffset = offset;
			invalidate();
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// After the tabs, so their backgrounds do not cover the bar.
			super.dispatchDraw(canvas);
			int height = getHeight();
			int count = getChildCount();
			if (count > 0 && mSelectedPosition >= 0 && mSelectedPosition < count) {
				View selected = getChildAt(mSelectedPosition);
				float left = selected.getLeft();
				float right = selected.getRight();
				int color = mIndicatorColors[mSelectedPosition % mIndicatorColors.length];
				if (mSelectionOffset > 0f && mSelectedPosition < count - 1) {
					int nextColor = mIndicatorColors[(mSelectedPosition + 1) % mIndicatorColors.length];
					color = blend(nextColor, color, mSelectionOffset);
					View next = getChildAt(mSelectedPosition + 1);
					left = mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left;
					right = mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right;
				}
				mIndicatorPaint.setColor(color);
				canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
			}
			canvas.drawRect(0, height - mBorderThickness, getWidth(), height, mBorderPaint);
		}

		private static int blend(int color1, int color2, float ratio) {
			float inverse = 1f - ratio;
			float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
			float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
			float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
			return Color.rgb((int) r, (int) g, (int) b);
		}
	}
}
