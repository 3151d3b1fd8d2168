package com.belvinor.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Pull to refresh around a GridView. The grid takes the grid attributes of the layout (number of
 * columns, spacing and so on).
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		resetInheritedAttributes(gridView, android.R.id.list);
		return gridView;
	}
}
