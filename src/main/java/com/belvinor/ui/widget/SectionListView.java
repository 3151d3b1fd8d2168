package com.belvinor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belvinor.ui.adapter.SectionListAdapter;

/**
 * A ListView for a SectionListAdapter: the adapter's floating section header (its transparent
 * section view, which the adapter shows, hides and relabels as the list scrolls) is drawn pinned
 * over the top of the list.
 */
public class SectionListView extends ListView {

	private View mSectionHeaderView;
	private boolean mSectionHeaderHidden;

	public SectionListView(Context context) {
		super(context);
	}

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mSectionHeaderHidden = false;
		if (adapter instanceof SectionListAdapter) {
			mSectionHeaderView = ((SectionListAdapter) adapter).getTransparentSectionView();
			// Shown by the adapter only once the list is scrolled past its first rows.
			mSectionHeaderView.setVisibility(View.GONE);
		} else {
			mSectionHeaderView = null;
		}
		invalidate();
	}

	/**
	 * Stops drawing the pinned section header until an adapter is set again.
	 */
	public void hideSectionHeaderView() {
		mSectionHeaderHidden = true;
		if (mSectionHeaderView != null) {
			mSectionHeaderView.setVisibility(View.GONE);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View header = mSectionHeaderView;
		if (header == null || mSectionHeaderHidden || header.getVisibility() != View.VISIBLE) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0) {
			return;
		}
		header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		header.layout(0, 0, width, header.getMeasuredHeight());
		int saved = canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		header.draw(canvas);
		canvas.restoreToCount(saved);
	}
}
