package com.belvinor.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull to refresh around a ListView. The list takes the list attributes of the layout (divider,
 * selector and so on).
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		resetInheritedAttributes(listView, android.R.id.list);
		return listView;
	}
}
