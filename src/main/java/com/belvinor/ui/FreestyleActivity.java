/*
 * Shows a screen whose content is a server-supplied HTML template rendered in a WebView, with its
 * image assets stored as local files. onCreate sets up the views and asks the server for the
 * layout version. The version handler compares the reply with the cached layout JSON, then either
 * reuses the cache or fetches the full layout. Each asset is then resolved on a five-thread pool,
 * and the tasks report back on the UI thread. When every asset is done, asset IDs in the template
 * are replaced by file paths, and the template is written to freestyleh.html and loaded.
 * mFreestyleInfo, freestyleCache and the two asset counters are shared across these steps, and the
 * loading views also decide whether the sliding menu accepts touches.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Freestyle;
import com.belvinor.parse.FreestyleInfo;
import com.belvinor.ui.widget.slidemenu.SlidingMenu;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens for the sliding menu opening and closing, so that a static screenshot can stand in for
 * the WebView while the menu is open.
 */
public class FreestyleActivity extends BaseActivity implements
		SlidingMenu.OnOpenListener, SlidingMenu.OnClosedListener {
	
	private static final String LOGID = FreestyleActivity.class.getSimpleName();
	
	private View 				freestyleProgressView;

	WebView 				mFreestyleWebView;
	private ImageView 			mWebViewImage;
	private FrameLayout 		loadingFrame;
	private View 				loadingSpinner;
	private View 				mFreestyleFrame;
	private ProgressBar         freestyleProgressBar;
	private boolean 			isTileClickLoading;
	/**
	 * Created in requestToGetFreestyleVersion and shut down in onDestroy. The download loop stops
	 * submitting tasks once it is shut down.
	 */
	private ExecutorService 	mExecutorService;
	/**
	 * Holds the WebView drawing cache captured in onOpen. It is cleared from the ImageView in
	 * onClosed.
	 */
	private static Bitmap 		freestyleLayoutBitmap = null;

	/**
	 * True only when the cached layout JSON was non-empty at startup. It decides between comparing
	 * versions and doing a fresh fetch.
	 */
	private boolean 	 		isFreestyleCacheAvailable = false;
	private String 		 		freestyleCache = null;
	private FreestyleInfo 		mFreestyleInfo;
	/**
	 * Gates the screenshot in onOpen. lockMenuClickEvent keeps it the opposite of
	 * isTileClickLoading.
	 */
	public boolean isFreestyleShowing = false;

	/**
	 * Both counters are reset before each download pass and changed only on the UI thread. The
	 * template is built when they become equal.
	 */
	private int freestyleAssetsSize 		= 0;
	private int freestyleDownloadedAssetsSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(LOGID, "onCreate()");

		// A superclass field, set before any view setup.
		isFreestyleActivity = true;
		
		// Must run before the listeners and the request, because the handlers and callbacks use
		// these views.
		setupViews();
		
		// Set slidingMenu listener
		getSlidingMenu().setOnOpenListener(this);
		getSlidingMenu().setOnClosedListener(this);
		requestToGetFreestyleVersion();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupViews() {

		ALCUtils.debugLog(LOGID, "setupViews()");

		loadingFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id","loading_frame"));
		loadingFrame.setVisibility(View.VISIBLE);
		
		freestyleProgressView = (LinearLayout) findViewById(ALCUtils.getResourceId("id","fprogres_view"));
		loadingSpinner = findViewById(ALCUtils.getResourceId("id", "loading_view"));
		loadingSpinner.setVisibility(View.VISIBLE);
		freestyleProgressBar = (ProgressBar) findViewById(ALCUtils.getResourceId("id", "fprogres_bar"));

		mFreestyleFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "freestyle_frame"));

		mFreestyleWebView = (WebView) findViewById(ALCUtils.getResourceId("id", "webview"));
		mFreestyleWebView.setWebChromeClient(freestyleChromeClient);
		mFreestyleWebView.setWebViewClient(freestyleWebViewClient);
		mFreestyleWebView.getSettings().setJavaScriptEnabled(true);
		mFreestyleWebView.getSettings().setAllowFileAccess(true);
		mFreestyleWebView.getSettings().setDomStorageEnabled(true);
		// With app cache and HTTP cache off, each load of freestyleh.html reads the file as most
		// recently written.
		mFreestyleWebView.getSettings().setAppCacheEnabled(false);
		mFreestyleWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mFreestyleWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Returning true consumes the long press, so the WebView shows no selection or context
		// menu.
		mFreestyleWebView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// returning true stops long click
						return true;
					}
				});
		mFreestyleWebView.setLongClickable(false);

		mWebViewImage = (ImageView) findViewById(ALCUtils.getResourceId("id","webview_image"));
	}

	/**
	 * FREESTYLE TILE JSON DOWNLOAD REQUEST
	 */

	private void requestToGetFreestyleVersion() {

		ALCUtils.debugLog(LOGID, "requestToGetFreestyleVersion()");

		// Create the thread pool.
		mExecutorService = Executors.newFixedThreadPool(5);

		// start progress view
		showFreestyleLoadingView(true);

		// Get the cached data if available
		freestyleCache = FileLoader.getCacheJSONResponseFileAsString(FileCache.FREESTYLE_JSON());
		// A null or empty cache counts as no cache. Otherwise the cached layout is parsed now, so
		// it is ready if the device is offline.
		if (TextUtils.isEmpty(freestyleCache)) {
			isFreestyleCacheAvailable = false;
		} else {
			isFreestyleCacheAvailable = true;
			mFreestyleInfo = getJSONResponseParseHandler().parseFreestyleResponse(freestyleCache);
		}

		if (ALCUtils.checkConnection(this)) {

			HttpConnection httpConnection = new HttpConnection(this);
			httpConnection.setHandler(new FreestyleVersionRequestHandler());
			// The ver=T query marks this as the version check. requestToGetFreestyleInfo sends the
			// same URL without it to get the full layout.
			httpConnection.get(String.format("%sv2/freestyle_layout.php?rid=%s&device=%s&ver=T", 
					ALCSettings.API_SERVER_URL, GlobalVariables
							.getInstance().getRestaurantId(), "mobile"));
		} else {

			// Offline with a cache, the layout parsed above is shown. With no cache, the loader is
			// simply hidden and nothing is displayed.
			if (isFreestyleCacheAvailable) {
				downloadFreestyleImageResource();
			} else {
				isFreestyleCacheAvailable = false;
				showFreestyleLoadingView(false);
			}
			AlertUtils.showToast(FreestyleActivity.this, AlertUtils.NO_NETWORK);
		}
	}

	@SuppressLint("HandlerLeak")
	private class FreestyleVersionRequestHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// DID_START marks the request start and DID_SUCCEED carries the response body in msg.obj.
			// DID_ERROR and NO_NETWORK_CONNECTIVITY hide the loader and show a toast.
			switch (msg.what) {
			case HttpConnection.DID_START:
				showFreestyleLoadingView(true);
				break;

			case HttpConnection.DID_ERROR:
				showFreestyleLoadingView(false);
				showToastMessage(AlertUtils.SERVER_ERROR);
				break;

			case HttpConnection.DID_SUCCEED:
				String mServerResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, mServerResponse);

				if (mServerResponse != null) {

					// With no cache there is nothing to compare against, so the full layout is
					// always fetched.
					if (isFreestyleCacheAvailable) {

						if (getJSONResponseParseHandler()
								.isServerAndCacheVersionSame(mServerResponse,
										freestyleCache)) {
							ALCUtils.debugLog(LOGID, "Both Mosaic version are same");
							downloadFreestyleImageResource();

						} else {
							ALCUtils.debugLog(LOGID, "Both Mosaic version are "
									+ "NOT" + " same");
							String cachedSwiping = getJSONResponseParseHandler().parseFreestyleSwipingValue(freestyleCache);
							String serverSwiping = getJSONResponseParseHandler().parseFreestyleSwipingValue(mServerResponse);

							// A different swiping value means the layout mode changed. The old
							// mode's images and the stored HTML are then discarded.
							if (!cachedSwiping.equalsIgnoreCase(serverSwiping)) {
								ALCUtils.debugLog(LOGID, "Change in layout");
                                mFreestyleWebView.post(new Runnable() {
                                    @Override
                                    public void run() {
										// mFreestyleInfo is read when the runnable runs. While it
										// still holds the cached layout, the directory cleared
										// matches the old fType, M for swiping and G otherwise.
										if (mFreestyleInfo.isSwiping()) {
                                            ImageLoader.getInstance()
                                                    .clearCacheFromSpecifiedDirectory(
                                                            ImageLoader.DIR_FREESTYLE_M);
                                        } else {
                                            ImageLoader.getInstance()
                                                    .clearCacheFromSpecifiedDirectory(
                                                            ImageLoader.DIR_FREESTYLE_G);
                                        }
										try {
											// The page is blanked before the WebView cache is
											// cleared. Then the template file is deleted, so a
											// stale page is not reloaded.
											mFreestyleWebView.loadUrl("about:blank");
											mFreestyleWebView.clearCache(true);
										} catch (Exception e) {
											e.printStackTrace();
										}
                                        FileLoader.deleteCacheJSONFile("freestyleh.html");
                                    }
                                });
							}

							// The full layout is fetched whenever the versions differ, whether or
							// not the mode changed.
							requestToGetFreestyleInfo();
						}
					} else {
						ALCUtils.debugLog(LOGID, "No Cache available");
						requestToGetFreestyleInfo();
					}
				} else {
					showFreestyleLoadingView(false);
				}
				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				showFreestyleLoadingView(false);
				showToastMessage(AlertUtils.NO_NETWORK);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Fetches the full layout JSON. Offline, it falls back to the cached string if there is one,
	 * and otherwise does nothing.
	 */
	private void requestToGetFreestyleInfo() {

		ALCUtils.debugLog(LOGID, "requestToGetFreestyleInfo()");

		if (ALCUtils.checkConnection(this)) {

			HttpConnection httpConnection = new HttpConnection(this);
			httpConnection.setHandler(new FreestyleInfoHandler());
			httpConnection.get(String.format("%sv2/freestyle_layout.php?rid=%s&device=%s", 
					ALCSettings.API_SERVER_URL, GlobalVariables
							.getInstance().getRestaurantId(), "mobile"));
		} else {

			if (!TextUtils.isEmpty(freestyleCache)) {
				mFreestyleInfo = getJSONResponseParseHandler()
						.parseFreestyleResponse(freestyleCache);
				downloadFreestyleImageResource();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class FreestyleInfoHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_START:
				showFreestyleLoadingView(true);
				break;

			case HttpConnection.DID_ERROR:
				showFreestyleLoadingView(false);
				showToastMessage(AlertUtils.SERVER_ERROR);
				break;

			case HttpConnection.DID_SUCCEED:
				String mServerResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, mServerResponse);

				if (mServerResponse != null) {

					// Only a response that parses is saved as the new cache. The next launch's
					// version check compares against it.
					mFreestyleInfo = getJSONResponseParseHandler()
							.parseFreestyleResponse(mServerResponse);
					if (mFreestyleInfo != null) {
						showFreestyleLoadingView(true);

						FileLoader.cacheJSONResponseAsFile(mServerResponse,
                                FileCache.FREESTYLE_JSON());
						downloadFreestyleImageResource();
					} else {
						showFreestyleLoadingView(false);
					}
				} else {
					showFreestyleLoadingView(false);
				}
				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				showFreestyleLoadingView(false);
				showToastMessage(AlertUtils.NO_NETWORK);
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Download all the image asset list
	 */
	private void downloadFreestyleImageResource() {

		ALCUtils.debugLog(LOGID, "downloadImageResource()");

		// Without parsed info or an asset list, nothing is downloaded and the template is not
		// loaded.
		if (mFreestyleInfo != null && mFreestyleInfo.getAssetList() != null) {

			// The counters are reset before any task is submitted, so a completion left over from
			// a pass that was not reset cannot be counted.
			freestyleDownloadedAssetsSize 	= 0;
			freestyleAssetsSize 				= mFreestyleInfo.getAssetList().size();

			// With no assets, the template is loaded as it is, and no ID replacement runs.
			if (freestyleAssetsSize > 0) {
				freestyleProgressBar.setProgress(0);
				freestyleProgressBar.setMax(freestyleAssetsSize);
				showFreestyleImageDownloadProgress(true);
			} else {
				cacheAndLoadTemplateInWebview();
			}

			// The type letter goes into every asset file name, which keeps swiping and grid images
			// apart.
			String fType = mFreestyleInfo.isSwiping() ? "M" : "G";

			// Fetch all the bitmap image from Url or Cache
			for (int i = 0; i < freestyleAssetsSize && !mExecutorService.isShutdown(); i++) {
				Freestyle tempFreestyle = mFreestyleInfo.getAssetList().get(i);
				tempFreestyle.setPosition(i);
				mExecutorService.submit(new FreestyleImageLoaderTask(tempFreestyle, fType));
			}
		}
	}

	/**
	 * Task which fetches the image on a separate thread. On completion it
	 * increments the downloaded asset count on the UI thread.
	 * 
	 */
	private class FreestyleImageLoaderTask implements Runnable {

		/**
		 * The asset this task resolves, and the layout type letter used in its file name.
		 */
		private Freestyle iFreestyle;
		private String fType;

		public FreestyleImageLoaderTask(Freestyle frontPage, String type) {
			this.iFreestyle = frontPage;
			this.fType		= type;
			ALCUtils.debugLog(LOGID, "ImageLoaderTask() : " + iFreestyle.getPosition());
		}

		@Override
		public void run() {
			// Image from server or cache
			final String imagePath = ImageLoader.getInstance().getBitmapLoacation(iFreestyle.getUrl(),
                    getFreestyleFileName(iFreestyle, fType));

			// The asset's image path changes only when a location was returned.
			// formatAndUpdateWebview turns a null path into an empty string.
			if (!TextUtils.isEmpty(imagePath)) {
				iFreestyle.setImagePath(String.format("file://%s", imagePath));
			}

			// All counter and list updates happen on the UI thread, so tasks finishing at the same
			// time on the pool are handled one after another.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					freestyleDownloadedAssetsSize++;
					freestyleProgressBar.setProgress(freestyleDownloadedAssetsSize);
					ALCUtils.debugLog(LOGID, "Downloaded : " + freestyleDownloadedAssetsSize + "/" + freestyleAssetsSize);
					ALCUtils.debugLog(LOGID, "Image : " + imagePath);
                    
                    mFreestyleInfo.getAssetList().set(iFreestyle.getPosition(), iFreestyle);
					
					// Completion is detected by count, not by order, so the last task to finish
					// triggers the template build.
					if (freestyleAssetsSize == freestyleDownloadedAssetsSize) {
						
						formatAndUpdateWebview();
					}

				}
			});
		}
	}

	/**
	 * Builds "freestyle" + type + asset ID + "_" + image date + extension. For example, type G, ID
	 * SLD2, image date d and a URL ending ".png" give "freestyleGSLD2_d.png".
	 */
	private String getFreestyleFileName(Freestyle fPage, String fType) {
		String name = "";

		if (fPage.getAsssetId().contains("IMG")
				|| fPage.getAsssetId().contains("SLD")) {
			name = String.format("freestyle%s%s_%s%s", fType,
					fPage.getAsssetId(), fPage.getImageDate(),
					getFileExtension(fPage.getUrl()));
		} else {
			name = String.format("freestyle%s%s_%s%s", fType,
					fPage.getAsssetId(), fPage.getImageDate(),
					getFileExtension(fPage.getUrl()));
		}

		return name;
	}

	/**
	 * Returns the text from the last dot onward, for example ".jpg" for "a/b.jpg". With no dot,
	 * substring(-1) throws, the exception is caught, and "" is returned, as it is for a null or
	 * empty URL.
	 */
	private String getFileExtension(String url) {

		if (!TextUtils.isEmpty(url)) {

			try {
				return url.substring(url.lastIndexOf('.'));

			} catch (IndexOutOfBoundsException ex) {
				ex.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * When all image are downloaded then load data into browser
	 */
	private void formatAndUpdateWebview() {

		ALCUtils.debugLog(LOGID, "formatAndUpdateWebview()");
		
		// Reached only after at least one asset finished, so the ID pattern below is never empty.
		String tempTemplate = mFreestyleInfo.getTemplate();
		Map<String, String> assetPaths = new LinkedHashMap<String, String>();
		
		for(Freestyle fp : mFreestyleInfo.getAssetList()) {
			
			// Each ID maps to the path of its first asset in list order. Assets without an image
			// path have their ID replaced by an empty string.
			if (!assetPaths.containsKey(fp.getAsssetId())) {
				assetPaths.put(fp.getAsssetId(), (fp.getImagePath() != null) ? fp.getImagePath() : "");
			}
		}

		// Longer IDs are tried first and the template is scanned once, so every occurrence is
		// replaced without touching longer IDs or inserted paths.
		List<String> assetIds = new ArrayList<String>(assetPaths.keySet());
		// Longest IDs go first in the alternation. With IDs IMG1 and IMG10, the text "IMG10"
		// matches IMG10 as a whole rather than IMG1 followed by a 0.
		Collections.sort(assetIds, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		StringBuilder idPattern = new StringBuilder();
		for (String id : assetIds) {
			if (idPattern.length() > 0) {
				idPattern.append('|');
			}
			// Pattern.quote makes IDs match literally, even if they contain regex characters.
			idPattern.append(Pattern.quote(id));
		}
		Matcher matcher = Pattern.compile(idPattern.toString()).matcher(tempTemplate);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			// quoteReplacement stops "$" or "\" in a path from being read as group references.
			matcher.appendReplacement(result, Matcher.quoteReplacement(assetPaths.get(matcher.group())));
		}
		matcher.appendTail(result);
		tempTemplate = result.toString();
		
		// cacheAndLoadTemplateInWebview reads the template back from mFreestyleInfo, so it must be
		// stored first.
		mFreestyleInfo.setTemplate(tempTemplate);
		
		cacheAndLoadTemplateInWebview();
	}
	
	/**
	 * Cache the Template (HTML format) to a file and load it into webview
	 */
	private void cacheAndLoadTemplateInWebview() {

		ALCUtils.debugLog(LOGID, "cacheAndLoadTemplateInWebview()");

		// The same file name is deleted by the version handler when the layout mode changes.
		FileLoader.cacheJSONResponseAsFile(mFreestyleInfo.getTemplate(), "freestyleh.html");

		runOnUiThread(new Runnable() {

			@Override
			public void run() {		
				mFreestyleWebView.setBackgroundColor(ALCUtils
						.getColorInt(mFreestyleInfo.getBGColor()));
				mFreestyleWebView.loadUrl(FileLoader.getFilePath("freestyleh.html"));
				// Hides the asset progress bar and shows the spinner again. From here the
				// WebView's load progress drives the loading view.
				showFreestyleImageDownloadProgress(false);
			}
		});
	}

	/*
	 * WebView listeners handling the Freestyle slider and tile clicks
	 */

	private WebChromeClient freestyleChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// Below 100 the loader stays up. At 100 the page receives the orientation and size,
			// and then the content is shown.
			if (newProgress < 100) {
				showFreestyleLoadingView(true);
			} else {
				checkOrientationAndUpdateTemplateOnInitialLoad();
				showFreestyleLoadingView(false);
			}

		}
	};

	private WebViewClient freestyleWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Tile links arrive URL-encoded, so they are decoded before matching. If decoding
			// fails, the raw URL is used.
			String mURL = url;
			try {
				mURL = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				mURL = url;
				e.printStackTrace();
			}
			ALCUtils.debugLog(LOGID, mURL);

			// Slider link toggles the sliding menu
			if (mURL.contains("sec=leftSlider")) {

				if (!isTileClickLoading) {
					GAUtils.trackEvent("Home", "Slider");
					toggle();
				}
			} else {

				// TO lock on Tap
				mFreestyleWebView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return isTileClickLoading ? true : false;
					}
				});
				lockMenuClickEvent(true);
				
				LaunchScreen mLaunchScreen = new LaunchScreen(FreestyleActivity.this);
				mLaunchScreen.processScannedResults(mURL);

				lockMenuClickEvent(false);

			}


			// Returning true stops the WebView from navigating on its own, so every link is
			// handled only here.
			return true;
		}
	};

	/**
	 * Pass the current device orientation and resolution to the template
	 */
	private void checkOrientationAndUpdateTemplateOnInitialLoad() {
		ALCUtils.debugLog(LOGID, "checkOrientationAndUpdateTemplateOnInitialLoad()");

		String[] resolution = getDisplayResolution();

		// Only portrait and landscape send values to the page; any other orientation sends
		// nothing.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			refreshTemplateValue("Android", "portrait", resolution[0], resolution[1]);

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			refreshTemplateValue("Android", "landscape", resolution[0], resolution[1]);
		}
	}

	private String[] getDisplayResolution() {

		DisplayMetrics dm 	= new DisplayMetrics();
		Display display 	= this.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		
		String[] resolution = new String[2];
		
		// Pixel sizes as strings. For example, a 1080 by 1920 portrait screen sends
		// didChangeOrientation('Android', 'portrait', '1080', '1920').
		resolution[0] 		= String.valueOf(dm.widthPixels);
		resolution[1] 		= String.valueOf(dm.heightPixels);
		
		return resolution;
	}

	private void refreshTemplateValue(String platform, String orientation, String width, String height) {

		ALCUtils.debugLog(LOGID, "refreshTemplateValue()");
		// Runs a script in the loaded page, which must define didChangeOrientation for this call
		// to have any effect.
		mFreestyleWebView.loadUrl("javascript:didChangeOrientation('"
				+ platform + "', '" + orientation + "', '" + width + "', '"
				+ height + "')");
	}

	/**
	 * Listener Call back SlideingMenu
	 */

	@Override
	public void onClosed() {
		ALCUtils.debugLog(LOGID, "onClosed()");
		// Removes the screenshot and lets go of the drawing cache, so the live WebView shows
		// again.
		mWebViewImage.setVisibility(View.GONE);
		mWebViewImage.setImageBitmap(null);
		mFreestyleWebView.destroyDrawingCache();
	}

	@Override
	public void onOpen() {
		ALCUtils.debugLog(LOGID, "onOpen()");

		// Capture screenshot of webview and show the image
		if (isFreestyleShowing) {
			ALCUtils.debugLog(LOGID, "capture");

			try {
				freestyleLayoutBitmap = null;
				mFreestyleWebView.setDrawingCacheEnabled(true);
				mFreestyleWebView.buildDrawingCache();
				freestyleLayoutBitmap = mFreestyleWebView.getDrawingCache();

				if (freestyleLayoutBitmap != null && !freestyleLayoutBitmap.isRecycled()) {
					mWebViewImage.setImageBitmap(freestyleLayoutBitmap);
					mWebViewImage.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Show/Hide the Freestyle image download progress bar.<br>
	 * true - Show progress bar.<br>
	 * false - Hide progress bar.
	 * 
	 * @param show
	 *            true - Show progress bar.<br>
	 *            false - Hide progress bar.
	 * 
	 */
	private void showFreestyleImageDownloadProgress(boolean show) {
		ALCUtils.debugLog(LOGID, "showFreestyleImageDownloadProgress() : "+ show);

		// The progress bar and the spinner are never visible at the same time.
		freestyleProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
		loadingSpinner.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/**
	 * Show/Hide the loading view.<br>
	 * true - Show loading view.<br>
	 * false - Hide loading view.
	 * 
	 * @param show
	 *            true - Show loading view.<br>
	 *            false - Hide loading view.
	 * 
	 */
	private void showFreestyleLoadingView(boolean show) {

		// Menu touch is off while loading. When loading ends, the menu is enabled only for swiping
		// layouts; otherwise it stays disabled.
		if (show) {
			disableSlidingMenuTouch();
		} else {
			if (mFreestyleInfo != null && mFreestyleInfo.isSwiping()) {
				enableSlidingMenu();
				enableLeftSlidingMenu();
			} else {
				disableSlidingMenuTouch();
			}
		}

		loadingFrame.setVisibility(show ? View.VISIBLE : View.GONE);
		loadingSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
		mFreestyleFrame.setVisibility(show ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Lock OR Unlocked Freestyle 
	 * 
	 * @param isLock
	 *            true - lock freestyle.<br>
	 *            false -	unlock freestyle.
	 * 
	 * 
	 */
	protected void lockMenuClickEvent(boolean isLock) {
		// Locking sets isTileClickLoading and clears isFreestyleShowing, which blocks both slider
		// toggles and screenshots.
		isTileClickLoading = isLock;
		isFreestyleShowing = !isLock;
	}

	@Override
	 protected void onResume() {
		 super.onResume();
		 // Clears any lock left over from a tile click when the screen returns to the foreground.
		 lockMenuClickEvent(false);
	}

	@Override
	protected void onDestroy() {
		if (mExecutorService != null) {
			// shutdownNow interrupts running asset tasks and makes the submit loop stop, before
			// the activity is torn down.
			mExecutorService.shutdownNow();
		}
		super.onDestroy();
	}
}
