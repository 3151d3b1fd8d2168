/*
 * Shows a configurable mobile web page in a WebView that sits inside a pull-to-refresh container
 * with pulling turned off. On each resume that is not a state restore, it reads a cached JSON
 * response and shows its link at once if present, then asks the server for the link.
 * MobileWebpageLinkHandler compares the server link with the cached one and loads and re-caches it
 * only when they differ or no cache exists. The WebViewClient keeps http(s) pages in the view,
 * passes app, mail, phone and media links to LaunchScreen, and sends other schemes to the system.
 * Toolbar buttons drive reload, forward and back, and WebView history is saved on pause and on
 * instance save.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshWebView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Handler subclasses are inner classes here, so the lint warning about them holding the activity
 * is suppressed.
 */
@SuppressLint("HandlerLeak")
public class MobileWebpageActivity extends BaseActivity{

	private final String LOGID = MobileWebpageActivity.class.getSimpleName();

	/**
	 * Cache file name, computed once in onCreate from a string resource plus the website number
	 * taken from the intent.
	 */
	private String CACHE_MOBILE_WEBPAGE_JSON;

	/**
	 * Recomputed on every link request; MobileWebpageLinkHandler reads it to choose between
	 * comparing with the cache and writing it.
	 */
	private boolean isCacheMobileWebpageJsonFileExits = false;

	/**
	 * Raw cached JSON read by the latest request and parsed again by the handler for comparison.
	 */
	private String cacheResponse;

	/** used for pull to refresh library */
	private PullToRefreshWebView mPullToRefreshWebView = null;
	/** Webview instance */
	private WebView mWebView = null;

	private LinearLayout mLoadingView = null;

	/**
	 * Filled in onPause and read by setupViews as a second restore source after
	 * savedInstanceState.
	 */
	private Bundle webviewBundle = null;

	/**
	 * When true, onResume skips the server request so restored WebView history is not replaced.
	 */
	private boolean isRestoringFromPreviousState = false;

	/**
	 * Kept so onPause can dismiss the invalid-URL alert.
	 */
	private AlertDialog mAlertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before any request because both the cache read and the cache write use this
		// name.
		CACHE_MOBILE_WEBPAGE_JSON = getCacheJSONFileName();
		addActivityLayout("sub_activity_webview");
		// Pull-to-refresh is disabled; refreshing is done only through the toolbar reload button.
		getPullToRefreshWebView().setMode(PullToRefreshBase.Mode.DISABLED);
		setupViews(savedInstanceState);
	}

	// Setup view
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void setupViews(Bundle savedInstanceState) {

		mLoadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));
		mWebView = getPullToRefreshWebView().getRefreshableView();

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setBackgroundColor(ALCSettings.BG_COLOR);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				// Returning true tells the WebView not to load the URL itself; only the last
				// branch returns false.
				boolean returnvalue = true;
				ALCUtils.debugLog(LOGID, "URL: " + url);
				 // Any URL whose scheme is not http or https, other than the in-app, mail, phone and
				 // media links handled below, is handed to the system through an
				 // ACTION_VIEW intent; the global flags are set before leaving so the app knows it
				 // is returning from a detail view.
				 if (!(url.startsWith("http") || url.startsWith("https") || isAppLink(url))) {
					GlobalVariables.isComingFromDetailViewFragment = true;
					GlobalVariables.isComingFromDetailView = true;
					Intent siteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(siteIntent);
				} else if (url.contains("QRcodes/gotoStore.php?") || url.contains("?_openIn=external") || isAppLink(url) || url.contains("www.youtube.com") || url.endsWith(".mp3") || url.endsWith(".mp4") || url.endsWith(".3gp") || url.endsWith(".flv")) {
					returnvalue = true;
					String mURL = url;
					try{
						// The URL is percent-decoded before LaunchScreen parses it; if decoding
						// fails, the raw URL is used.
						mURL = URLDecoder.decode(url,"UTF-8");
					}catch (UnsupportedEncodingException e) {
						mURL = url;
						e.printStackTrace();
					}
					LaunchScreen launchScreen = new LaunchScreen(MobileWebpageActivity.this);
					launchScreen.processScannedResults(mURL);
				} else {
					// Any remaining http(s) URL is loaded inside this same WebView.
					returnvalue = false;
					view.loadUrl(url);
				}
				return returnvalue;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The loading view is shown on start and hidden on finish or error, so failed
				// loads do not leave it visible.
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
				showToastMessage("Unable to load mobile web page");
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(final WebView view, int progress) {
				// Progress callbacks also toggle the loading view, hiding it only at 100 percent.
				if(progress < 100){
					showLoadingView(true);
				}else{
					showLoadingView(false);
				}
			}
		});

		// History restored from savedInstanceState takes priority over webviewBundle, and either
		// source sets the flag that stops onResume from refetching.
		if (savedInstanceState != null) {
			ALCUtils.debugLog(LOGID, "savedInstanceState != null");
			if (mWebView != null)
				mWebView.restoreState(savedInstanceState);
			isRestoringFromPreviousState = true;
		} else if (webviewBundle != null) {
			ALCUtils.debugLog(LOGID, "webviewBundle != null");
			mWebView.restoreState(webviewBundle);
			isRestoringFromPreviousState = true;
		}else
		{
			isRestoringFromPreviousState = false;
		}
	}

	private PullToRefreshWebView getPullToRefreshWebView() {
		// The view is looked up once and cached; onCreate needs it before setupViews assigns
		// mWebView.
		if (mPullToRefreshWebView == null) {

			mPullToRefreshWebView = (PullToRefreshWebView) findViewById(ALCUtils.getResourceId("id", "detail_webview"));

		}
		return mPullToRefreshWebView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
		// Saves WebView history into the outState bundle before the superclass saves its own
		// state.
		if (mWebView != null) {
			mWebView.saveState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	private void setHeaderButtons() {
		// Hide the header right side image on action bar
		getToolbar().showHeaderImageView(false);
		Toolbar.OnMenuItemClickListener onToolbarMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Item ids RIGHT_BUTTON1 to RIGHT_BUTTON3 map to reload, forward and back.
				switch (item.getItemId()){
				case ALCToolbar.RIGHT_BUTTON1:
					// Reload Button
					reloadWebView();
					break;
				case ALCToolbar.RIGHT_BUTTON2:
					// Forward Button
					goForwardWebView();
					break;
				case ALCToolbar.RIGHT_BUTTON3:
					// Back Button
					goBackWebView();
					break;

				}
				return true;
			}
		};

		getToolbar().setToolbarRightButton1(ALCUtils.getResourceId("drawable", "btn_reload_square_new"), "Refresh", onToolbarMenuItemClickListener);
		getToolbar().setToolbarRightButton2(ALCUtils.getResourceId("drawable", "ic_arrow_forward"), "Forward", onToolbarMenuItemClickListener);
		getToolbar().setToolbarRightButton3(ALCUtils.getResourceId("drawable", "ic_arrow_back"), "Back", onToolbarMenuItemClickListener);

	}

	/**
	 * Gets Mobile Web Link from Server
	 * 
	 * @param requestType
	 */
	private void requestToGetMobileWebpageLink(String requestType) {
		ALCUtils.debugLog(LOGID, "requestToGetMobileWebpageLink() "+requestType);
		// A null result means no cache file, which clears the flag.
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(CACHE_MOBILE_WEBPAGE_JSON);
		if (cacheResponse != null) {
			isCacheMobileWebpageJsonFileExits = true;
		}else
			isCacheMobileWebpageJsonFileExits = false;


		// "Load" shows the cached link immediately, if one exists, while the server request is
		// still running.
		if (requestType.equalsIgnoreCase("Load")) {
			// Show the cached link while the server is asked

			if(isCacheMobileWebpageJsonFileExits){
				ALCUtils.debugLog(LOGID,  "--File Already Exits in Cache--");
				loadWebViewWithMobileWebpage(getJSONResponseParseHandler().parseMobileWebpageORAboutusResponse(cacheResponse));
			}

		} else if(requestType.equalsIgnoreCase("BReload")){
			// Clearing the flag makes the handler treat the reply as if no cache existed, so it
			// always loads the server link and overwrites the cache.
			ALCUtils.debugLog(LOGID,  "---Force Reload--");
			isCacheMobileWebpageJsonFileExits = false;
		}else if(requestType.equalsIgnoreCase("Reload")){
		}

		// Link requested from server
		getHttpConnection().setHandler(new MobileWebpageLinkHandler());

		// An empty number means the request is sent without the no parameter.
		String mwNo = getMobileWebsiteNo();

		if(mwNo.length() > 0){
			getHttpConnection().get(String.format("%sv2/mobile_website.php?rid=%s&no=%s", ALCSettings.API_SERVER_URL, GlobalVariables.getInstance().getRestaurantId(), mwNo));
		}else{
			getHttpConnection().get(String.format("%sv2/mobile_website.php?rid=%s", ALCSettings.API_SERVER_URL, GlobalVariables.getInstance().getRestaurantId()));
		}

	}

	/**
	 * Load Link in webview
	 * 
	 * @param mMobileWebURL
	 */
	private void loadWebViewWithMobileWebpage(String mMobileWebURL) {
		ALCUtils.debugLog(LOGID, "loadWebViewWithMobileWebpage()");
		
		// The loading view is hidden first; the WebViewClient callbacks show it again when the
		// page actually starts.
		showLoadingView(false);
		// Without connectivity, only a toast is shown and the current page stays as it is.
		if (ALCUtils.checkConnection(this)) {
			try {
				mWebView.loadUrl(mMobileWebURL);
			} catch (NullPointerException e) {
			}
		} else {
			showToastMessage(AlertUtils.NO_NETWORK);
		}
	}

	/** Reload current webpage */
	public void reloadWebView() {
		// With back history, the current page is reloaded; otherwise the link is fetched again
		// with a forced refresh through "BReload".
		if(mWebView.canGoBack()){
			mWebView.reload();
		}else{
			requestToGetMobileWebpageLink("BReload");
		}

		// The reload is logged as an analytics event under the tab name passed in the intent.
		GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Reload");

	}

	/** Go forward of current webpage */
	public void goForwardWebView() {
		if (mWebView.canGoForward()) {
			// Navigation only happens with connectivity; otherwise the NO_NETWORK toast is shown.
			if (ALCUtils.isNetworkConnectivityAvailabe(this)) {
				mWebView.goForward();
			} else {
				showToastMessage(AlertUtils.NO_NETWORK);
			}
		}
	}

	/** Go backward of current webpage */
	public void goBackWebView() {
		if (mWebView.canGoBack()) {
			if (ALCUtils.isNetworkConnectivityAvailabe(this)) {
				mWebView.goBack();
			} else {
				showToastMessage(AlertUtils.NO_NETWORK);
			}
		}
	}

	/**
	 * Returns Cache JSON file name for Mobile Webpage
	 * 
	 * @return CACHE_MOBILE_WEBPAGE_JSON
	 */
	private String getCacheJSONFileName(){
		String mCACHE_MOBILE_WEBPAGE_JSON = getResources().getString(ALCUtils.getResourceId("string", "json_mobile_webpage"));

		// For example, website number 2 gives the resource string followed by "2.json", and an
		// empty number gives the resource string followed by ".json".
		mCACHE_MOBILE_WEBPAGE_JSON = mCACHE_MOBILE_WEBPAGE_JSON+getMobileWebsiteNo()+".json";

		return mCACHE_MOBILE_WEBPAGE_JSON;
	}

	private String getMobileWebsiteNo(){
		String result = "";
		String TabType = getIntent().getStringExtra("tab_type");

		// The tab type is split on single spaces, and only a value with exactly three parts gives
		// a number: "x y 2" gives "2", while "x y" gives "".
		String[] parts = TabType.split(" ");
		if(parts.length == 3){
			result = parts[2] ;
		}

		return result;
	}

	public void showLoadingView(boolean visibility){
		showView(mLoadingView, visibility);
	}

	/**
	 * Show or hide view
	 * 
	 * @param v
	 * @param visibility
	 */
	private void showView(View v, boolean visibility) {
		// GONE rather than INVISIBLE, so the hidden loading view takes no layout space.
		v.setVisibility((visibility ? View.VISIBLE : View.GONE));
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID,  "onResume()");
		setHeaderButtons();
		// On a fresh start the flag is false, so the first request is "Load"; on later resumes
		// after a cache hit, "Reload" only replaces the page if the server link has changed.
		if(!isRestoringFromPreviousState){
			if (isCacheMobileWebpageJsonFileExits) {

				requestToGetMobileWebpageLink("Reload");
			} else {

				requestToGetMobileWebpageLink("Load");
			}
		}
		mWebView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		ALCUtils.debugLog(LOGID,  "onPause()");
		// A new bundle is written on every pause so setupViews can restore WebView history from
		// it.
		webviewBundle = new Bundle();
		mWebView.saveState(webviewBundle);
		// Dismissing the dialog on pause keeps it from staying attached to the paused window.
		if (null != mAlertDialog) {
			mAlertDialog.dismiss();
		}
	}

	/**
	 * Shows an alert with an OK button
	 */
	private void displayAlert_Positive(int msgResourceID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(ALCUtils.getResourceId("string", "app_name")));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(msgResourceID);

		builder.setPositiveButton(ALCUtils.getResourceId("string", "button_ok"),
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

			}
		});

		// The dialog is kept in a field so onPause can close it.
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/*************************************************
	 * HANDLER CLASSES
	 **************************************************/

	private class MobileWebpageLinkHandler extends Handler {

		@Override
		public void handleMessage(Message message) {

			// Message codes: DID_START loading, DID_ERROR error, DID_SUCCEED success with the response
			// string in obj, NO_NETWORK_CONNECTIVITY no network.
			switch (message.what) {
			case HttpConnection.DID_START:
				// loading
				if (!isCacheMobileWebpageJsonFileExits) {
					showLoadingView(true);
				}
				break;

			case HttpConnection.DID_ERROR:
				// error
				showLoadingView(false);
				showToastMessage(AlertUtils.NO_NETWORK);
				break;

			case HttpConnection.DID_SUCCEED:
				// success
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---MW ---\n"+serverResponse+"\n---End---");

				String serverMWLink = getJSONResponseParseHandler().parseMobileWebpageORAboutusResponse(serverResponse);

				// An empty parsed link shows the invalid-URL alert, but processing continues to
				// the cache comparison below.
				if ((serverMWLink.length() > 0) && (serverMWLink != null)) {

				} else {
					displayAlert_Positive(ALCUtils.getResourceId("string","invaild_web_url"));
					showLoadingView(false);
				}

				// With a cache, the page and the cache file are replaced only when the links
				// differ, ignoring case; equal links leave the cached page showing.
				if (isCacheMobileWebpageJsonFileExits) {

					String cacheMWLink = getJSONResponseParseHandler().parseMobileWebpageORAboutusResponse(cacheResponse);

					if (!cacheMWLink.equalsIgnoreCase(serverMWLink)) {
						ALCUtils.debugLog(LOGID, "---Both webLinks are different---");
						loadWebViewWithMobileWebpage(serverMWLink);
						FileLoader.cacheJSONResponseAsFile(serverResponse, CACHE_MOBILE_WEBPAGE_JSON);
					} else {
						ALCUtils.debugLog(LOGID, "---Both RSSLinks are Same---");
					}
				} else {
					ALCUtils.debugLog(LOGID, "---Cache don't exits ---");
					// Without a cache, or after a forced reload, the response is always written
					// and its link loaded.
					FileLoader.cacheJSONResponseAsFile(serverResponse, CACHE_MOBILE_WEBPAGE_JSON);

					loadWebViewWithMobileWebpage(serverMWLink);
				}

				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				// no network
				showLoadingView(false);
				showToastMessage(AlertUtils.SERVER_ERROR);

				break;

			default:
				break;
			}

		}
	}

	/** The mail, phone, in-app and media links that LaunchScreen opens. */
	private static boolean isAppLink(String url) {
		// Plain prefix checks, so any URL starting with these letters counts, such as any string
		// beginning with "tel".
		return url.startsWith("mailto") || url.startsWith("tel") || url.startsWith("inapp://gallery") || url.startsWith("inapp://comments") || url.startsWith("inapp://openCalendar") || url.startsWith("inapp://openMapEvent") || url.startsWith("media");
	}
}
