/*
 * Shows an about-us page in a pull-to-refresh WebView, preferring a cached copy and replacing it
 * only when the server reports a new version. On creation it shows any cached HTML, then requests
 * JSON for the current restaurant and tab. AboutusRequestHandler parses the reply, compares its
 * version with the cached JSON and, when they differ or nothing is cached, updateAboutusInfo
 * stores the JSON and either fetches the HTML at the given URL or writes a blank page. Fetched
 * HTML has its placeholders filled, is cached, then loaded. isCacheAboutusJsonFileExits and
 * cacheResponse are shared by both handlers and the refresh path.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.UIUtils;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.AboutUs;
import com.belvinor.parse.Tab;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshWebView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint({ "HandlerLeak", "NewApi", "SetJavaScriptEnabled" })
public class AboutUsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<WebView> {

	// Static Constants
	private static final String LOGID = AboutUsActivity.class.getSimpleName();

	// UI References
	private WebView mWebView = null;
	// Null until getPullToRefreshWebView first looks it up, so code reaches it through that
	// getter.
	private PullToRefreshWebView mPullToRefreshWebView = null;
	private LinearLayout mLoadingView = null;

	// Cached server response
	private String cacheResponse;
	// File cache detection
	private boolean isCacheAboutusJsonFileExits = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActivityLayout("sub_activity_webview");
		// setupViews must run before initCacheInfoIfAny, which may load cached HTML into mWebView;
		// the cache check also runs before the request so the handler knows whether a cached page
		// is showing.
		setupViews();
		initCacheInfoIfAny();
		requestToGetAboutusForRestaurantID();
	}

	@SuppressLint("NewApi")
	private void setupViews() {
		mLoadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));
		// The WebView is the refreshable child of the pull-to-refresh container.
		mWebView = getPullToRefreshWebView().getRefreshableView();
		// Enable javascript
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Enable zoom controls
		mWebView.getSettings().setBuiltInZoomControls(true);

		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setBackgroundColor(ALCSettings.BG_COLOR);
		if (Build.VERSION.SDK_INT <= 18) {
			mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Use a software layer on WebView for Android 3.+ devices
		if (UIUtils.hasHoneycomb()) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// The client ties the loader to page loads: shown on start, hidden on finish or error,
		// with a toast on error.
		mWebView.setWebViewClient(new DetailWebViewClient(this) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoadingView(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				showLoadingView(false);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				showLoadingView(false);
				showToastMessage(getString(ALCUtils.getResourceId("string", "page_load_error")));
			}
		});

		getPullToRefreshWebView().setOnRefreshListener(this);
	}

	/**
	 * Just init, flag to store the state of cache availability for About us json/html files
	 */
	private void initCacheInfoIfAny() {
		showLoadingView(true);
		// The request handler tests cacheResponse for null before parsing it.
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.ABOUTUS_JSON());
		// The flag is set from the cached HTML file, not the JSON file, so a cached page is shown
		// and versions are compared only when the HTML exists.
		if (FileLoader.isFileAvailable(FileCache.ABOUTUS_HTML())) {
			isCacheAboutusJsonFileExits = true;
		} else {
			isCacheAboutusJsonFileExits = false;
		}
		if (isCacheAboutusJsonFileExits) {
			ALCUtils.debugLog(LOGID, "---Loading from cache---");
			// The loader shown above stays visible until onPageFinished or onReceivedError hides
			// it.
			loadWebViewWithUrl(FileLoader.getFilePath(FileCache.ABOUTUS_HTML()));
		}
	}

	private PullToRefreshWebView getPullToRefreshWebView() {
		if (mPullToRefreshWebView == null) {
			mPullToRefreshWebView = (PullToRefreshWebView) findViewById(ALCUtils.getResourceId("id", "detail_webview"));
		}
		return mPullToRefreshWebView;
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		// The empty default means no label is set before the first completed refresh.
		String lastUpdated = ALCUtils.getSharedPreference().getString("last_aboutus_scroll_updated", "");
		if (lastUpdated.length() > 0)
			getPullToRefreshWebView().getLoadingLayoutProxy().setLastUpdatedLabel("Last Updated: " + lastUpdated);
		onReloadClick();
	}

	/**
	 * Pull to refresh has completed
	 */
	private void onPullToRefreshComplete() {
		getPullToRefreshWebView().onRefreshComplete();
		// The time is saved after completion, so the label on the next pull shows when this
		// refresh finished.
		setUpdatedCurrentTime();
	}

	/**
	 * Update Current time of pull-to-refresh
	 */
	private void setUpdatedCurrentTime() {
		// Locale.ENGLISH keeps the dd/MM/yyyy HH:mm:ss output independent of the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
		String currentTime = sdf.format(Calendar.getInstance().getTime()).toString();
		ALCUtils.setStringPreference("last_aboutus_scroll_updated", currentTime);
	}

	/**
	 * Send http request to server
	 */
	private void requestToGetAboutusForRestaurantID() {
		ALCUtils.debugLog(LOGID, "requestToGetAboutusForRestaurantID()");
		getHttpConnection().setHandler(new AboutusRequestHandler());

		// "v2/" is appended straight after API_SERVER_URL, so that base needs a trailing slash;
		// e.g. base "srv/", rid 12 and tab index 3 give "srv/v2/aboutus.php?rid=12&no=3". The
		// activity must be started with a key_tab extra.
		getHttpConnection().get(String.format("%sv2/aboutus.php?rid=%s&no=%s", ALCSettings.API_SERVER_URL,
				GlobalVariables.getInstance().getRestaurantId(), ((Tab) getIntent().getParcelableExtra("key_tab")).getIndex()));
	}

	/**
	 * Send http request for the about us html at the given link
	 */
	private void requestToGetAboutusHtml(String htmlLink) {
		// A separate HttpConnection with its own handler keeps the HTML reply apart from the JSON
		// reply handled by the shared connection.
		HttpConnection httpConnection = new HttpConnection(this);
		httpConnection.setHandler(new AboutusHtmlRequestHandler());
		httpConnection.get(htmlLink);
	}

	/**
	 * Update About us html-json info in file cache.
	 */
	private void updateAboutusInfo(AboutUs aboutUs, String mServerResponse) {
		// The JSON is cached before the HTML is fetched, so it is stored even if the HTML request
		// later fails.
		FileLoader.cacheJSONResponseAsFile(mServerResponse, FileCache.ABOUTUS_JSON());
		if (aboutUs.getAboutURL().length() > 0) {
			requestToGetAboutusHtml(aboutUs.getAboutURL());
		} else {
			ALCUtils.debugLog(LOGID, "---No Aboutus url---");
			// With no URL, an empty page in the background colour is cached and shown, replacing
			// any older cached page.
			FileLoader.cacheJSONResponseAsFile(String.format("<html><body bgcolor=\"%s\"></body></html>", ALCUtils.getColorString(ALCSettings.BG_COLOR)),
					FileCache.ABOUTUS_HTML());
			loadWebViewWithUrl(FileLoader.getFilePath(FileCache.ABOUTUS_HTML()));
			showLoadingView(false);
		}
	}

	/**
	 * Replace html page placeholders with global constants, cache and load the page
	 */
	private void updateHtmlFontColorAndLoadIntoWebview(String htmlContent) {
		ALCUtils.debugLog(LOGID, "updateHtmlFontColorAndLoadIntoWebview()");
		FileLoader
				.cacheJSONResponseAsFile(
						htmlContent
								.replace("%BodyBGColor%", ALCUtils.getColorString(ALCSettings.BG_COLOR))
								.replace("%BodyFontColor%", ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR))
								.replace("%BodyFont%", "file:///android_res/raw/" + ALCSettings.DESCRIPTION_FONT_FILE_NAME),
						FileCache.ABOUTUS_HTML());
		// Once a page is cached, later errors on this screen no longer show toasts.
		isCacheAboutusJsonFileExits = true;
		showLoadingView(false);
		loadWebViewWithUrl(FileLoader.getFilePath(FileCache.ABOUTUS_HTML()));
	}

	/**
	 * Load WebView with specified url
	 */
	private void loadWebViewWithUrl(String url) {
		// Any exception from loadUrl is printed and swallowed, leaving the current page in place.
		try {
			mWebView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onReloadClick() {
		this.showLoadingView(true);
		// Clearing the flag makes the next successful reply skip the version comparison and
		// rewrite the cache.
		isCacheAboutusJsonFileExits = false;
		requestToGetAboutusForRestaurantID();
		GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Reload");
	}

	private void showLoadingView(boolean visibility) {
		showView(mLoadingView, visibility);
	}

	private void showView(View v, boolean visibility) {
		// GONE rather than INVISIBLE, so the hidden loader takes no layout space.
		v.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	private class AboutusRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// DID_START shows the loader unless a cached page is showing, DID_SUCCEED carries the
			// response text in msg.obj, and DID_ERROR and NO_NETWORK_CONNECTIVITY end loading with
			// different toasts.
			switch (msg.what) {
				case HttpConnection.DID_START:
					// A cached page already on screen is not covered by the loader while checking
					// for updates.
					if (!isCacheAboutusJsonFileExits) {
						showLoadingView(true);
					}
					break;
				case HttpConnection.DID_SUCCEED:
					String mServerResponse = (String) msg.obj;
					ALCUtils.debugLog(LOGID, "---About Us---\n" + mServerResponse + "\n---End---");
					AboutUs mAboutUs = getJSONResponseParseHandler().parseAboutResponse(mServerResponse);
					// Both cached HTML and cached JSON are needed to compare; e.g. cached version
					// "3" against server "4" re-downloads, while "4" against "4" keeps the cached
					// files, case ignored.
					if (isCacheAboutusJsonFileExits && cacheResponse != null) {
						AboutUs cacheAboutus = getJSONResponseParseHandler().parseAboutResponse(cacheResponse);
						if (mAboutUs != null) {
							if (!cacheAboutus.getVersion().equalsIgnoreCase(mAboutUs.getVersion())) {
								ALCUtils.debugLog(LOGID, "---Both version's are not same---");
								updateAboutusInfo(mAboutUs, mServerResponse);
							} else {
								ALCUtils.debugLog(LOGID, "---Both version's are same---");
							}
						} else {
							ALCUtils.debugLog(LOGID, "---About us response error---");
						}
					} else {
						ALCUtils.debugLog(LOGID, "---File not exits in cache---");
						if (mAboutUs != null) {
							updateAboutusInfo(mAboutUs, mServerResponse);
						} else {
							ALCUtils.debugLog(LOGID, "---About us response error---");
						}
					}
					// Runs on every DID_SUCCEED path, including parse errors, so the refresh
					// spinner stops and the time is saved.
					onPullToRefreshComplete();
					break;
				case HttpConnection.DID_ERROR:
					showLoadingView(false);
					onPullToRefreshComplete();
					// Errors stay silent when a cached page is showing.
					if (!isCacheAboutusJsonFileExits) {
						showToastMessage(AlertUtils.WEBVIEW_LOAD_ERROR);
					}
					break;
				case HttpConnection.NO_NETWORK_CONNECTIVITY:
					showLoadingView(false);
					onPullToRefreshComplete();
					if (!isCacheAboutusJsonFileExits) {
						showToastMessage(AlertUtils.NO_NETWORK);
					}
					break;
			}
		}
	}

	// This handler has no DID_START case, so the loader keeps whatever state the first request
	// left it in.
	private class AboutusHtmlRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// The HTML body arrives in msg.obj as a String.
				case HttpConnection.DID_SUCCEED:
					String mServerResponse = (String) msg.obj;
					updateHtmlFontColorAndLoadIntoWebview(mServerResponse);
					break;
				case HttpConnection.DID_ERROR:
					// These error cases do not end pull-to-refresh, because the first handler
					// already ended it on its success path before this request completes.
					showLoadingView(false);
					if (!isCacheAboutusJsonFileExits) {
						showToastMessage(AlertUtils.WEBVIEW_LOAD_ERROR);
					}
					break;
				case HttpConnection.NO_NETWORK_CONNECTIVITY:
					showLoadingView(false);
					if (!isCacheAboutusJsonFileExits) {
						showToastMessage(AlertUtils.NO_NETWORK);
					}
					break;
			}
		}
	}

}
