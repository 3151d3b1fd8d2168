package com.belvinor.rss;

import java.util.ArrayList;

/**
 * An RSS channel's items, in feed order.
 */
public class RssFeed {

	private final ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

	/** The items; the list itself, so callers may add to it. */
	public ArrayList<RssItem> getRssItems() {
		return rssItems;
	}

	void addRssItem(RssItem item) {
		rssItems.add(item);
	}
}
