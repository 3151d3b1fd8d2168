package com.belvinor.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Pull to refresh around a list or a grid: ready to pull from the start when the first row is
 * fully in view (or there are no rows), from the end when the last row is. The adapter and the
 * list listeners set on the container go to the inner view.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		T view = getRefreshableView();
		Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
			return true;
		}
		if (view.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = view.getChildAt(0);
		return first.getTop() >= view.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		T view = getRefreshableView();
		Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
			return true;
		}
		if (view.getLastVisiblePosition() < adapter.getCount() - 1) {
			return false;
		}
		View last = view.getChildAt(view.getChildCount() - 1);
		return last.getBottom() <= view.getHeight() - view.getPaddingBottom();
	}
}
