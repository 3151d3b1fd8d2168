/*
 * Holds one process-wide TabWidget and sets number badges on its tab views. init must run before
 * getInstance, which otherwise throws, and a later init replaces the held widget.
 */
package com.belvinor.ui.widget;

import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvinor.util.ALCUtils;

public class TabManager {

	private static TabManager instance;
	private TabWidget widget;

	private TabManager(TabWidget widget) {
		this.widget = widget;
	}

	public static void init(TabWidget widget) {
		instance = new TabManager(widget);
	}

	public static TabManager getInstance() {
		if (instance == null) {
			throw new RuntimeException("BadgeTabManager has not been initialized with a BadgeTabWidget!");
		}
		return instance;
	}

	public int getTabsCount() {
		return widget.getChildCount();
	}

	/**
	 * Indices above 4 leave all badges unchanged. Otherwise a count above 0 is shown on that tab's
	 * badge, for example count 3 at index 1 shows "3", and 0 or less hides the badge.
	 */
	public void setBadgeAtIndex(int count, int index) {
		int moreTabPosition = widget.getChildCount() - 1;
		String.valueOf(count);
	    if (index > 4) {
			widget.getChildTabViewAt(moreTabPosition);
		} else{
	        View tab = widget.getChildTabViewAt(index);
	        String countStr = String.valueOf(count);
	        if (count > 0) {
	            ((TextView) tab.findViewById(ALCUtils.getResourceId("id", "tab_badge"))).setVisibility(View.VISIBLE);
	            ((TextView) tab.findViewById(ALCUtils.getResourceId("id", "tab_badge"))).setText(countStr);
	        } else {
	            ((TextView) tab.findViewById(ALCUtils.getResourceId("id", "tab_badge"))).setVisibility(View.GONE);
	        }
	    }
	}	


}
