/*
 * Hosts a pull-to-refresh WebView with a loading indicator, plus footer and toolbar action buttons
 * whose click hooks are empty for subclasses to override. onCreate adds the layout and then runs
 * setupViews, which looks up every view by resource name, configures the WebView and attaches the
 * button listeners. The WebViewClient raises isWebViewLoading while a page loads, and
 * changeDetailImage polls that flag before it injects JavaScript. A refresh gesture shows the last
 * timestamp saved in shared preferences, and onPullToRefreshComplete ends the refresh and saves a
 * new one. onDestroy clears the WebView cache and then destroys it after a delay.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.ui.widget.MCIconButton;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshWebView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Suppresses lint for the version-guarded API calls in cofigWebView and for turning on JavaScript.
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class BaseWebViewActivity extends BaseHeaderActivity implements PullToRefreshBase.OnRefreshListener<WebView> {

	private FrameLayout mainLayout;
	// Taken from the pull-to-refresh wrapper in setupViews, so getWebView returns null until
	// onCreate has run.
	private WebView mWebView = null;
	private LinearLayout mLoadingView = null;
	private ImageView mImgAddFavoriteAni = null;

	private PullToRefreshWebView mPullToRefreshWebView = null;

	private LinearLayout mFooterBtnBar;
	private MCIconButton mFavoriteFooterBtn;
	private MCIconButton mShareFooterBtn;
	private MCIconButton mLocationFooterBtn;
	private MCIconButton mCallFooterBtn;

	private MCIconButton mBuyNowBtn;
	private MCIconButton mCallBtn;
	private MCIconButton mMapBtn;

	private FrameLayout mFooterFavoriteFrame;
	private FrameLayout mFooterShareFrame;
	private FrameLayout mFooterLocationFrame;
	private FrameLayout mFooterCallFrame;
	private FrameLayout mFooterBuyNowFrame;

	private FrameLayout mFooterOnlyCallFrame;
	private FrameLayout mFooterOnlyMapFrame;

	// Holds the first template loaded; a later getTemplate call with a different file name still
	// returns this one.
	private String mTemplate = null;

	// Delay in milliseconds, both before the first image update and between polls while a page is
	// still loading.
	private final static long IMAGE_LOAD_DELAY = 200;
	// Set in onPageStarted and cleared in onPageFinished; changeDetailImage waits while it is
	// true.
	private boolean isWebViewLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setupViews finds views by id, so the layout has to be added before it runs.
		this.addActivityLayout("sub_activity_base_webview");
		this.setupViews();
	}

	// Order matters here: the WebView must be configured before use, the buttons must be found
	// before setHeaderButtons attaches listeners, and applyThemeToViews reads mainLayout and
	// mFooterBtnBar.
	private void setupViews() {

		// Ids are resolved by name at runtime through ALCUtils.getResourceId rather than through
		// generated constants.
		mLoadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));

		mainLayout = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "main_frame"));

		mWebView = this.getPullToRefreshWebView().getRefreshableView();

		cofigWebView();

		mFooterBtnBar = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "footer_button_bar"));
		mFavoriteFooterBtn = (MCIconButton) findViewById(ALCUtils.getResourceId("id", "btn_footer_favorite"));
		mShareFooterBtn = (MCIconButton) findViewById(ALCUtils.getResourceId("id", "btn_footer_share"));
		mLocationFooterBtn = (MCIconButton) findViewById(ALCUtils.getResourceId("id", "btn_footer_location"));
		mCallFooterBtn = (MCIconButton) findViewById(ALCUtils.getResourceId("id", "btn_footer_phone"));

		mBuyNowBtn = (MCIconButton) findViewById(ALCUtils.getResourceId("id", "btn_buy_now"));
		mCallBtn = (MCIconButton) findViewById(ALCUtils.getResourceId("id", "btn_call"));
		mMapBtn = (MCIconButton) findViewById(ALCUtils.getResourceId("id", "btn_map"));

		mFooterFavoriteFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "footer_favorite_frame"));
		mFooterShareFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "footer_share_frame"));
		mFooterLocationFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "footer_location_frame"));
		mFooterCallFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "footer_phone_frame"));
		mFooterBuyNowFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "footer_buy_now_frame"));
		mFooterOnlyCallFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "footer_call_frame"));
		mFooterOnlyMapFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "footer_map_frame"));

		mImgAddFavoriteAni = (ImageView) findViewById(ALCUtils.getResourceId("id", "adding_favouirte_ani"));

		this.getPullToRefreshWebView().setOnRefreshListener(this);

		this.applyThemeToViews();
		this.setHeaderButtons();
	}

	// Starts by loading a blank page so no earlier content shows, then applies settings and
	// installs a client that drives the loading indicator.
	private void cofigWebView() {

		// clear previous state of the webview
		clearWebView();

		// configure the webview
		getWebView().getSettings().setJavaScriptEnabled(true);
		getWebView().getSettings().setUseWideViewPort(true);
		getWebView().getSettings().setDomStorageEnabled(true);
		getWebView().setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		getWebView().setWebChromeClient(new WebChromeClient());
		getWebView().setBackgroundColor(ALCSettings.BG_COLOR);

		// The plugin setting is applied only up to API 18.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			getWebView().getSettings().setPluginState(WebSettings.PluginState.ON); // for
																		// plugins
																		// like
																		// video
																		// etc
																		// on
																		// web
																		// views
		}

		getWebView().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// KitKat and later render the WebView with a hardware layer; older releases fall back to a
		// software layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWebView().setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		} else {
			getWebView().setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}

		// Each override calls super first so that DetailWebViewClient's own handling still runs.
		getWebView().setWebViewClient(new DetailWebViewClient(this) {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				BaseWebViewActivity.this.isWebViewLoading = true;
				BaseWebViewActivity.this.showLoadingView(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);

				BaseWebViewActivity.this.isWebViewLoading = false;
				BaseWebViewActivity.this.showLoadingView(false);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);

				// On a load error the spinner is hidden and a toast with the page_load_error
				// string is shown.
				BaseWebViewActivity.this.showLoadingView(false);
				AlertUtils.showToast(BaseWebViewActivity.this,
						BaseWebViewActivity.this.getString(ALCUtils.getResourceId("string", "page_load_error")));
			}
		});

	}

	/**
	 * clear the current content of the webview
	 */
	private void clearWebView() {
		getWebView().loadUrl("about:blank");
	}

	// Several buttons share one hook: the footer call button and the standalone call button both
	// call onCallClick, and the location and map buttons both call onLocationClick.
	private void setHeaderButtons() {

		/* footer buttons ------------------------------------- */
		mFavoriteFooterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFavoriteClick();
			}
		});

		/* header buttons ------------------------------------- */
		this.showHeaderShareButton(true);
		mShareFooterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShareClick();
			}
		});

		/* buttons ---------------------------------------------- */
		mBuyNowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBuyNowClick();
			}
		});

		mCallFooterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCallClick();
			}
		});

		mCallBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCallClick();
			}
		});

		mLocationFooterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLocationClick();
			}
		});

		mMapBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLocationClick();
			}
		});
	}

	// Looked up once on first use, because setupViews calls this before the field is set; later
	// calls return the cached view.
	private PullToRefreshWebView getPullToRefreshWebView() {
		if (this.mPullToRefreshWebView == null) {
			mPullToRefreshWebView = (PullToRefreshWebView) findViewById(ALCUtils.getResourceId("id", "detail_webview"));
		}
		return this.mPullToRefreshWebView;
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		// Only updates the label. If no timestamp has been stored yet, the empty default leaves it
		// unchanged. The refresh does not end here; onPullToRefreshComplete ends it.
		String lastUpdated = ALCUtils.getSharedPreference().getString("last_scroll_updated", "");
		if (lastUpdated.length() > 0) {
			getPullToRefreshWebView().getLoadingLayoutProxy().setLastUpdatedLabel("Last Updated: " + lastUpdated);
		}
	}

	// Hides the refresh indicator and stores the current time, which the next onRefresh shows as
	// the label.
	public void onPullToRefreshComplete() {
		this.getPullToRefreshWebView().onRefreshComplete();
		this.setUpdatedCurrentTime();
	}

	private void setUpdatedCurrentTime() {
		String currentDateTime = "";
		// The format is day/month/year with 24-hour time and seconds; Locale.ENGLISH keeps the
		// output the same whatever the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
		Calendar c = Calendar.getInstance();
		currentDateTime = sdf.format(c.getTime()).toString();
		ALCUtils.setStringPreference("last_scroll_updated", currentDateTime);
	}

	public WebView getWebView() {
		return this.mWebView;
	}

	// The template is loaded from resources only on the first call; every later call returns the
	// cached string.
	public String getTemplate(String templateFileName) {
		if (mTemplate == null) {
			mTemplate = ALCUtils.getTemplateFromResources(templateFileName);
		}
		return mTemplate;
	}

	protected void applyThemeToViews() {

		// Any exception, such as a null view when this runs before setupViews, is printed and
		// swallowed.
		try {

			if (getWebView() != null) {
				getWebView().setBackgroundColor(ALCSettings.BG_COLOR);
			}

			mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);
			mFooterBtnBar.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Posts an update after 200 ms. While a page is loading, the runnable reposts itself every 200
	// ms until isWebViewLoading is false, then calls the page's changeImage function. The Handler
	// is bound to the calling thread's looper.
	public void changeDetailImage(final String imagePath) {

		ALCUtils.debugLog("", "changeDetailImage() " + imagePath);

		final Handler handler = new Handler();
		final Runnable updateImage = new Runnable() {
			public void run() {
				if (isWebViewLoading) {
					handler.postDelayed(this, IMAGE_LOAD_DELAY);
				} else {
					try {

						// escape the path so it stays inside the JavaScript string literal
						String safePath = imagePath == null ? null
								: imagePath.replace("\\", "\\\\").replace("'", "\\'");
						getWebView().loadUrl("javascript:changeImage('" + safePath + "')");

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		handler.postDelayed(updateImage, IMAGE_LOAD_DELAY);
	}

	// true makes the view VISIBLE and false makes it GONE, through setVisibility.
	public void showLoadingView(boolean visibility) {
		this.setVisibility(mLoadingView, visibility);
	}

	protected void onReloadClick() {

	}

	protected void onFavoriteClick() {

	}

	// A subclass override that does not call super leaves this global flag unset.
	protected void onShareClick() {

		GlobalVariables.isComingFromDetailViewFragment = true;
	}

	protected void onCartClick() {

	}

	protected void onCallClick() {

	}

	protected void onLocationClick() {

	}

	protected void onBuyNowClick() {

	}

	// The active favorite image is set whatever the value of value is; only visibility depends on
	// it.
	protected void showActiveFavoriteButton(boolean value) {

		this.setVisibility(mFavoriteFooterBtn, value);
		mFavoriteFooterBtn.setImageResource(ALCUtils.getResourceId("drawable", "btn_favorite_active"));
	}

	protected void showFavoriteButton(boolean value) {

		this.setVisibility(mFavoriteFooterBtn, value);
	}

	// Passing true does not guarantee a cart button: updateCartBadge still removes it when no
	// CART_COUNT is stored.
	protected void showCartButton(boolean isUsingCart) {

		if (isUsingCart) {

			this.updateCartBadge(true);
		} else {

			this.getToolbar().removeCartButton();
		}

	}

	protected void showHeaderShareButton(boolean value) {

		if (value) {
			this.getToolbar().setToolbarRightButton1(ALCUtils.getResourceId("drawable", "ic_share_new"), "Share",
					new Toolbar.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {

							onShareClick();
							return true;
						}
					});
		} else {
			// A zero icon id with a null title and listener clears the first right-hand toolbar
			// button.
			this.getToolbar().setToolbarRightButton1(0, null, null);
		}

	}

	protected MCIconButton getFavoriteButton() {
		return mFavoriteFooterBtn;
	}

	public void showFooterButtons(boolean value) {
		this.setVisibility(mFooterBtnBar, value);
	}

	// When out of stock, the buy-now slot is INVISIBLE rather than GONE, so it keeps its space and
	// the other footer buttons stay in place.
	public void showMenuFooterButtons(boolean isInStock) {

		mFooterBtnBar.setVisibility(View.VISIBLE);
		mFooterFavoriteFrame.setVisibility(View.VISIBLE);
		mFooterLocationFrame.setVisibility(View.GONE);

		if (isInStock) {
			mFooterBuyNowFrame.setVisibility(View.VISIBLE);
		} else {
			mFooterBuyNowFrame.setVisibility(View.INVISIBLE);
		}

		mFooterCallFrame.setVisibility(View.GONE);
		mFooterShareFrame.setVisibility(View.VISIBLE);
	}

	// Location and call together use the two shared footer frames. A single option uses its own
	// standalone frame. When neither is set, the call-only frame is made INVISIBLE to hold its
	// space. Frames not touched in a branch keep whatever visibility they had before.
	public void showDirectoryFooterButtons(boolean isLocation, boolean isCall) {

		mFooterBtnBar.setVisibility(View.VISIBLE);
		mFooterFavoriteFrame.setVisibility(View.VISIBLE);

		mFooterBuyNowFrame.setVisibility(View.GONE);

		if (isLocation && isCall) {
			mFooterLocationFrame.setVisibility(View.VISIBLE);
			mFooterCallFrame.setVisibility(View.VISIBLE);

		} else {

			if (isLocation) {
				mFooterOnlyMapFrame.setVisibility(View.VISIBLE);
			} else if (isCall) {
				mFooterOnlyCallFrame.setVisibility(View.VISIBLE);
			} else {
				mFooterOnlyCallFrame.setVisibility(View.INVISIBLE);
			}

		}

		mFooterShareFrame.setVisibility(View.VISIBLE);
	}

	private void setVisibility(View view, boolean value) {
		view.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	// Animates a snapshot of the WebView's drawing cache: over 750 ms it shrinks to zero scale
	// while moving toward the favorite button. Nothing happens when the cache returns null.
	protected void doAddToFavoriteAnimation(String apiType) {

		this.getWebView().setDrawingCacheEnabled(true);

		Bitmap bm = this.getWebView().getDrawingCache();
		if (bm != null) {

			mImgAddFavoriteAni.setImageBitmap(bm);

			DisplayMetrics displayResolution = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(displayResolution);

			// Translation deltas are absolute pixels from the image's origin. For example, if the
			// favorite button's right edge is at 300 and the footer top is at 1000, the snapshot
			// moves 300 right and 1000 down.
			float x0 = 0;
			float x1 = mFavoriteFooterBtn.getRight();

			float y0 = 0;
			float y1 = mFooterBtnBar.getTop();

			mImgAddFavoriteAni.bringToFront();
			mImgAddFavoriteAni.setVisibility(View.VISIBLE);

			final AnimationSet animationSet = new AnimationSet(false);
			// Fill-after holds the final frame until the end listener hides the image with GONE.
			animationSet.setFillAfter(true);
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					mImgAddFavoriteAni.setVisibility(View.GONE);
				}

				public void onAnimationRepeat(Animation animation) {
				}
			});

			// With no pivot given, scaling from 1 to 0 collapses toward the top-left corner.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0);
			scaleAnimation.setDuration(750);
			animationSet.addAnimation(scaleAnimation);

			TranslateAnimation translateAnimation = new TranslateAnimation(x0, x1, y0, y1);
			translateAnimation.setDuration(750);
			animationSet.addAnimation(translateAnimation);

			mImgAddFavoriteAni.startAnimation(animationSet);
		}
	}

	protected void updateCartBadge(boolean isUsingCart) {

		SharedPreferences sharedPreference = ALCUtils.getSharedPreference();
		// The cart button is shown only when a stored count exists and the cart is in use;
		// otherwise it is removed. Because contains is checked first, the -1 default is not
		// reached.
		if (sharedPreference.contains("CART_COUNT") && isUsingCart) {

			int cartCount = sharedPreference.getInt("CART_COUNT", -1);
			ALCUtils.debugLog("", "cartCount - " + cartCount);
			this.getToolbar().showCartButton(new Toolbar.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					BaseWebViewActivity.this.onCartClick();
					return true;
				}
			}, cartCount);
		} else {
			this.getToolbar().removeCartButton();
		}
	}

	public String getCompletePath(String fileName) {
		return String.format("file://%s", fileName);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The cache is cleared at once, while destroy is posted to the WebView's queue to run
		// after the zoom-controls timeout has passed.
		long timeout = ViewConfiguration.getZoomControlsTimeout();
		getWebView().clearCache(true);
		
		try{			
			getWebView().postDelayed(new Runnable() {

				@Override
				public void run() {
					getWebView().destroy();
				}
			}, timeout);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
