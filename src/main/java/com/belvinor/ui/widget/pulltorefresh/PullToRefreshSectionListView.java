/*
 * Wraps a SectionListView in the pull-to-refresh container, building it from the layout's
 * attributes and passing android.R.id.list to resetInheritedAttributes, as the grid and list
 * variants do.
 */
package com.belvinor.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.belvinor.ui.widget.SectionListView;

/**
 * Pull to refresh around a SectionListView.
 */
public class PullToRefreshSectionListView extends PullToRefreshAdapterViewBase<SectionListView> {

	public PullToRefreshSectionListView(Context context) {
		super(context);
	}

	public PullToRefreshSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SectionListView createRefreshableView(Context context, AttributeSet attrs) {
		SectionListView listView = new SectionListView(context, attrs);
		resetInheritedAttributes(listView, android.R.id.list);
		// Unlike the plain list variant, no header frame is added before returning the list.
		return listView;
	}
}
