package com.belvinor.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Pull to refresh around a ListView. The list takes the list attributes of the layout (divider,
 * selector and so on). The list holds the pull header's frame as its first row (not selectable),
 * so the adapter's rows start at list position 1: the screens' item clicks count on it.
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
		listView.addHeaderView(new FrameLayout(context), null, false);
		return listView;
	}
}
