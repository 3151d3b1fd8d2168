/*
 * Shows either a remote page or HTML passed by the caller inside a pull-to-refresh WebView whose
 * pull gesture is disabled, and picks the toolbar buttons from the launch intent's webview type.
 * onCreate adds the layout first, and setupViews then looks up views, sets up the toolbar, WebView
 * settings and clients, and starts the first load. Links ending in audio or video suffixes go to
 * an external player and this screen closes, while other links load in the WebView. A loading view
 * follows page callbacks and progress, and WebView history is saved and restored when the activity
 * is recreated.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.ShoppingCart;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshWebView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.nio.charset.Charset;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "HandlerLeak" })
public class DetailsWebViewActivity extends BaseHeaderActivity {

	private final String LOGID = DetailsWebViewActivity.class.getSimpleName();
	// Intent extra keys read by this activity; when both HTML and URL are supplied, the HTML extra
	// wins in setupViews.
	public static final String KEY_LAUNCH_URL = "launch_url";
	public static final String KEY_LAUNCH_HTML = "launch_html";
	public static final String KEY_WEBVIEW_TYPE = "webview_type";
	public static final String KEY_SHOPPING_CART_INFO = "shopping.cart.info";
	// Matched with endsWith on the whole URL, so "a.mp3" is handed off but "a.mp3?x=1" stays in
	// the WebView.
	public static final String LINK_FILE_TYPE_MP3 = ".mp3";
	public static final String LINK_FILE_TYPE_MP4 = ".mp4";
	public static final String LINK_FILE_TYPE_3GP = ".3gp";

	// Looked up lazily by getPullToRefreshWebView and reused afterwards.
	private PullToRefreshWebView mPullToRefreshWebView = null;
	private WebView mWebView = null;
	private View mLoadingView;

	// Only EBAY_EXTERNAL changes behaviour here; every other value, and a missing extra (null),
	// gets the refresh, forward and back buttons.
	public enum WebViewType {
		TWITTER, RSS, EXTERNAL, EBAY_EXTERNAL
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addActivityLayout("sub_activity_webview");
		// Pull-to-refresh is turned off, so reloading happens only through the toolbar's refresh
		// button.
		getPullToRefreshWebView().setMode(PullToRefreshBase.Mode.DISABLED);

		setupViews(savedInstanceState);

	}

	private void setupViews(final Bundle savedInstanceState) {

		ALCUtils.debugLog(LOGID, "setupViews()");
		// Returns null when the extra is absent; setHeaderButtons then takes its non-EBAY_EXTERNAL
		// branch.
		final WebViewType webviewType = (WebViewType) getIntent()
				.getSerializableExtra(KEY_WEBVIEW_TYPE);
		ALCUtils.debugLog("WEBVIEW TYPE", "" + webviewType);
		setHeaderButtons(webviewType);

		mLoadingView = (LinearLayout) findViewById(ALCUtils
				.getResourceId("id", "loading_view"));

		mWebView = getPullToRefreshWebView().getRefreshableView();
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		}

		final WebSettings mWebSettings = mWebView.getSettings();

		// JavaScript is on, so the two JELLY_BEAN settings below keep file-URL pages from reading
		// other files or origins.
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			mWebSettings.setAllowUniversalAccessFromFileURLs(false);
			mWebSettings.setAllowFileAccessFromFileURLs(false);
		}

		// Nothing is served from cache, so each load needs the network, which is why loads and
		// navigation check connectivity first.
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setAppCacheEnabled(false);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);

		// Returning true consumes the long press, so the WebView shows no selection or context
		// menu.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {
				return true;
			}
		});
		mWebView.setLongClickable(false);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				ALCUtils.debugLogInfo(LOGID, "URL : " + url);
				// Media links open an ACTION_VIEW intent with an audio or video MIME type, then
				// this activity finishes and true tells the WebView not to load them itself.
				if (url.endsWith(LINK_FILE_TYPE_MP3)) {

					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "audio/*");
					view.getContext().startActivity(intent);
					finish();

				} else if (url.endsWith(LINK_FILE_TYPE_MP4)
						|| url.endsWith(LINK_FILE_TYPE_3GP)) {

					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					view.getContext().startActivity(intent);
					finish();

				} else {

					view.loadUrl(url);
					return false;
				}
				return true;

			}

			@Override
			public void onPageStarted(final WebView view, final String url,
					final Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				ALCUtils.debugLog(LOGID, "onPageStarted: " + url);

				// The loading view is shown here and hidden on finish or error; onProgressChanged
				// toggles it too, so both paths stay in step.
				mLoadingView.setVisibility(View.VISIBLE);

			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);
				ALCUtils.debugLog(LOGID, "onPageFinished: " + url);

				mLoadingView.setVisibility(View.GONE);

			}

			@Override
			public void onReceivedError(final WebView view, final int errorCode,
					final String description, final String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);
				ALCUtils.debugLog(LOGID, "onReceivedError: " + failingUrl + "\n"
						+ description + "\n" + errorCode);

				mLoadingView.setVisibility(View.GONE);
				showToastMessage("Unable to load web page");
			}

			@Override
			public void onReceivedSslError(final WebView view,
					final SslErrorHandler handler, final SslError error) {

				ALCUtils.debugLog(LOGID, "onReceivedSslError: " + error);
				// Cancelling aborts the load on any certificate error instead of proceeding.
				handler.cancel();
			}

		}); // setWebViewClient ends here

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(final WebView view,
					final int progress) {
				// Progress runs from 0 to 100: at 40 the loading view shows, and only at 100 is it
				// hidden.
				if (progress < 100) {
					mLoadingView.setVisibility(View.VISIBLE);
				} else {
					mLoadingView.setVisibility(View.GONE);
				}
			}
		});

		// On recreation the saved history is restored and no new load starts, so the intent's URL
		// or HTML is not read again.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		} else {

			if (ALCUtils.checkConnection(this)) {
				final String htmlData = getIntent().getStringExtra(
						KEY_LAUNCH_HTML);

				if (htmlData != null) {
					// The HTML is encoded as UTF-8 bytes and sent as base64, so characters such as
					// '#', '%' or "é" (two UTF-8 bytes) arrive intact in loadData.
					mWebView.loadData(Base64.encodeToString(htmlData.getBytes(Charset.forName("UTF-8")),
							Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
				} else {
					final String launchUrl = getIntent()
							.getStringExtra(KEY_LAUNCH_URL).toString();
					ALCUtils.debugLogInfo(LOGID, "URL : " + launchUrl);
					mWebView.loadUrl(launchUrl);
				}
			} else {
				showToastMessage(AlertUtils.NO_NETWORK);
			}
		}

	}


	// Finds the view by resource id on first call; it must run after addActivityLayout or
	// findViewById finds nothing.
	private PullToRefreshWebView getPullToRefreshWebView() {

		if (mPullToRefreshWebView == null) {
			mPullToRefreshWebView = (PullToRefreshWebView) findViewById(ALCUtils
					.getResourceId("id", "detail_webview"));
		}
		return mPullToRefreshWebView;
	}

	private void setHeaderButtons(final WebViewType webviewType) {

		getToolbar().setNavigationIcon(
				ALCUtils.getResourceId("drawable", "ic_done_new"));

		// mutate() gives this icon its own state, so the colour filter does not tint other uses of
		// the same drawable.
		Drawable leftIcon = getToolbar().getNavigationIcon();
		if (leftIcon != null) {
			leftIcon.mutate().setColorFilter(ALCSettings.HEADER_COLOR,
					PorterDuff.Mode.SRC_IN);
			getToolbar().setNavigationIcon(leftIcon);
		}

		getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// For EBAY_EXTERNAL, a cart button appears only when cart info is present and its type is
		// not "none"; the browser buttons are not added.
		if (webviewType == WebViewType.EBAY_EXTERNAL) {

			final ShoppingCart shoppingCartInfo = getIntent()
					.getParcelableExtra(KEY_SHOPPING_CART_INFO);

			if (shoppingCartInfo != null
					&& !shoppingCartInfo.getType().equalsIgnoreCase("none")) {

				getToolbar().showCartButton(new Toolbar.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {

						// A "web" cart with a non-empty URL opens a new instance of this activity
						// as EXTERNAL; any other cart type consumes the click and does nothing.
						if (shoppingCartInfo.getType().equalsIgnoreCase("web")
								&& !TextUtils.isEmpty(shoppingCartInfo.getUrl())) {

							final Intent detailWebViewIntent = new Intent(
									DetailsWebViewActivity.this,
									DetailsWebViewActivity.class);
							detailWebViewIntent.putExtra(
									DetailsWebViewActivity.KEY_LAUNCH_URL,
									shoppingCartInfo.getUrl());
							detailWebViewIntent
									.putExtra(
											DetailsWebViewActivity.KEY_WEBVIEW_TYPE,
											DetailsWebViewActivity.WebViewType.EXTERNAL);
							startActivity(detailWebViewIntent);
						}

						return true;
					}
				}, 0);
			}

		} else {

			// One listener serves all three buttons and dispatches by the menu item id each button
			// was registered with.
			final Toolbar.OnMenuItemClickListener onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(final MenuItem item) {

					switch (item.getItemId()) {

					case ALCToolbar.RIGHT_BUTTON1:
						reloadWebView();
						break;

					case ALCToolbar.RIGHT_BUTTON2:
						goForwardWebView();
						break;

					case ALCToolbar.RIGHT_BUTTON3:
						goBackWebView();
						break;

					default:
						break;
					}

					return true;
				}

			};

			getToolbar().setToolbarRightButton1(
					ALCUtils.getResourceId("drawable",
							"btn_reload_square_new"), "Refresh",
					onMenuItemClickListener);
			getToolbar().setToolbarRightButton2(
					ALCUtils.getResourceId("drawable",
							"ic_arrow_forward"), "Forward",
					onMenuItemClickListener);
			getToolbar().setToolbarRightButton3(
					ALCUtils.getResourceId("drawable", "ic_arrow_back"),
					"Back", onMenuItemClickListener);
		}
	}

	// Only connectivity is checked here; unlike goForwardWebView, the history is not checked
	// first.
	public void goBackWebView() {

		if (ALCUtils.isNetworkConnectivityAvailabe(this)) {
			mWebView.goBack();
		} else {
			showToastMessage(AlertUtils.NO_NETWORK);
		}
	}

	public void goForwardWebView() {

		// Does nothing when there is no forward history, and shows the no-network toast only when
		// a forward step exists.
		if (mWebView.canGoForward()) {

			if (ALCUtils.isNetworkConnectivityAvailabe(this)) {
				mWebView.goForward();
			} else {
				showToastMessage(AlertUtils.NO_NETWORK);
			}
		}
	}

	public void reloadWebView() {

		if (ALCUtils.isNetworkConnectivityAvailabe(this)) {
			mWebView.reload();
		} else {
			showToastMessage(AlertUtils.NO_NETWORK);
		}
	}

	@Override
	public void onDestroy() {

		ALCUtils.debugLog(LOGID, "onDestroy()");

		// The WebView is detached, blanked and stopped before destroy() so page work ends before
		// its native resources are released.
		if (mWebView != null) {
			final ViewGroup parent = (ViewGroup) mWebView.getParent();
			if (parent != null) {
				parent.removeView(mWebView);
			}

			mWebView.loadUrl("about:blank");
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {

		super.onSaveInstanceState(outState);
		if (mWebView != null) {
			// Stores the back/forward list in the bundle that setupViews passes to restoreState.
			mWebView.saveState(outState);
		}
	}

	@Override
	public void onPause() {

		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
		// Set on every pause, including when a media link hands off to another app just before
		// finish.
		GlobalVariables.isComingFromDetailView = true;
		GlobalVariables.isComingFromDetailViewFragment = true;
	}

}
