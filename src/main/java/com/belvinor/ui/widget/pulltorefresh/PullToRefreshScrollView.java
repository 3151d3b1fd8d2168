package com.belvinor.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull to refresh around a ScrollView. The single child declared inside the container in a layout
 * becomes the scroll view's child.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		if (child == null) {
			return true;
		}
		return scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
	}
}
