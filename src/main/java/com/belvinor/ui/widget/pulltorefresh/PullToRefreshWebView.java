package com.belvinor.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Pull to refresh around a WebView: ready to pull when the page is scrolled to its top (or, for
 * pulls from the end, to its bottom).
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		return new WebView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected boolean isReadyForPullEnd() {
		WebView webView = getRefreshableView();
		float contentHeight = webView.getContentHeight() * webView.getScale();
		return webView.getScrollY() >= (int) Math.floor(contentHeight) - webView.getHeight();
	}
}
