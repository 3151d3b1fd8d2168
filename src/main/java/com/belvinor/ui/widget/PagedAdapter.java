package com.belvinor.ui.widget;

import android.widget.BaseAdapter;

/**
 * The adapter of a PagedView: one view per page. notifyDataSetChanged rebuilds the pages.
 */
public abstract class PagedAdapter extends BaseAdapter {
}
