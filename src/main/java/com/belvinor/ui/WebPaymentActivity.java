/*
 * Hosts a payment page in a WebView and turns navigation to success or failure trigger URLs into
 * an activity result for the caller. The launching intent supplies redirectUrl, successTrigger and
 * failureTrigger. The WebViewClient checks each URL against the triggers, finishing with
 * RESULT_OK, or with RESULT_CANCELED and an ErrorMessage extra; the close button cancels with an
 * empty message. Page and progress callbacks toggle a loading overlay. WebView state is saved into
 * the system bundle and into webviewBundle on pause.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.widget.MCIconButton;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

public class WebPaymentActivity extends BaseMenuOrderActivity{

	private final String LOGID = WebPaymentActivity.class.getSimpleName();
		
	private MCIconButton mBackBtn,mForwardBtn, mBtnHeaderClose;
	private LinearLayout mLoadingView = null, mHeaderView;
	private WebView mWebView = null;	
	/**
	 * Dismissed in onPause when set, so no dialog outlives the paused screen.
	 */
	private AlertDialog mAlertDialog;
	private Bundle webviewBundle = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ALCUtils.getResourceId("layout", "activity_web_payment"));		
		// Restores the global restaurant id, demo flag and theme from the saved bundle. This runs
		// before setupViews, which reads the ALCSettings colours.
		if(savedInstanceState != null){
			ALCUtils.debugLog(LOGID,"onCreate-Restoring from savedState");
			GlobalVariables.getInstance().setRestaurantId(savedInstanceState.getString("RestaurantID"));
			ALCSettings.IS_DEMO_APP = savedInstanceState.getBoolean("is_DemoApp");
			GlobalVariables.getInstance().setThemeInfo((ThemeInfo) savedInstanceState.getParcelable("themeInfo"));
			getJSONResponseParseHandler().updateThemeInfo();
			GlobalVariables.getInstance().updateAppContants(GlobalVariables.getInstance().getThemeInfo());			
		}		
		setupViews(savedInstanceState);
	}
	
	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	private void setupViews(Bundle savedInstanceState){	
		mHeaderView = (LinearLayout)findViewById(ALCUtils.getResourceId("id", "header_container"));
		mHeaderView.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		mLoadingView = (LinearLayout)findViewById(ALCUtils.getResourceId("id", "loading_view"));
		
		mWebView = (WebView)findViewById(ALCUtils.getResourceId("id", "payment_webview"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);	
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setBackgroundColor(ALCSettings.BG_COLOR);
		// Software rendering is forced only from API 11 onward, the level where setLayerType
		// exists.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		mWebView.setWebViewClient(new WebViewClient(){
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			    super.onPageStarted(view, url, favicon);
			    showLoadingView(true);
			  }

			  public void onPageFinished(WebView view, String url) {
			    super.onPageFinished(view, url);
			    showLoadingView(false);			    
			  }
			  
			  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				  super.onReceivedError(view, errorCode, description, failingUrl);
				  showLoadingView(false);
			  }

			  // Success and failure trigger URLs end the payment flow and report back to the caller
			  public boolean shouldOverrideUrlLoading(WebView view, String url) {
				  ALCUtils.debugLog(LOGID, "URL: " + url);
				  boolean result;
				  // The success trigger is checked first, so a URL containing both triggers counts
				  // as success. A failure URL's error message is the URL with every copy of the
				  // failure trigger removed.
				  if(url.contains(getIntent().getStringExtra("successTrigger"))){
					  Intent intent = new Intent(WebPaymentActivity.this, OrderPaymentActivity.class);
					  setResult(RESULT_OK, intent);
					  finish();
					  result = true;
				  } else if(url.contains(getIntent().getStringExtra("failureTrigger"))){
					  String errorMsg = url.replace(getIntent().getStringExtra("failureTrigger"), "");					  
					  Intent intent = new Intent(WebPaymentActivity.this, OrderPaymentActivity.class);
					  intent.putExtra("ErrorMessage", errorMsg);
					  setResult(RESULT_CANCELED, intent);
					  finish();
					  result = true;
				  } else{
					  // Any other URL is loaded in this same WebView instead of an external
					  // browser.
					  view.loadUrl(url);
					  result = false;
				  }
				  return result;
			  }			
		});
		
		mWebView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int progress) {
			    // Any progress below 100 keeps the overlay up, so it stays visible between the
			    // page-start and page-finish callbacks.
			    if(progress < 100){
			    	showLoadingView(true);
			    }else{
			    	showLoadingView(false);
			    }
			  }
		});
		
		mBackBtn = (MCIconButton)findViewById(ALCUtils.getResourceId("id", "btn_goBack"));
		mBackBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				goBackWebView();
			}});
		
		mForwardBtn = (MCIconButton)findViewById(ALCUtils.getResourceId("id", "btn_goForward"));
		mForwardBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				goForwardWebView();
			}});
		
		mBtnHeaderClose = (MCIconButton)findViewById(ALCUtils.getResourceId("id", "btn_close"));
		mBtnHeaderClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WebPaymentActivity.this, OrderPaymentActivity.class);
				intent.putExtra("ErrorMessage", "");
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		
		// State is restored from the saved instance first, then from webviewBundle. Only when
		// neither exists does the page load the intent's redirectUrl.
		if(savedInstanceState != null){
			ALCUtils.debugLog(LOGID,"savedInstanceState != null");
			if(mWebView != null){				
				mWebView.restoreState(savedInstanceState);
			}
		}else{
			if(webviewBundle != null){
				ALCUtils.debugLog(LOGID,"webviewBundle != null");
				mWebView.restoreState(webviewBundle);
			}else{
				mWebView.loadUrl(getIntent().getStringExtra("redirectUrl"));
			}
		}		
	}		

	@Override
	public void onSaveInstanceState(Bundle outState) {
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
		if(mWebView != null){
			// WebView history is written into outState before super runs, so it is present when
			// onCreate receives the bundle.
			mWebView.saveState(outState);
		}
		super.onSaveInstanceState(outState);
	}
	
	public void showLoadingView(boolean visibility){
		showView(mLoadingView, visibility);
	}	
	
	private void showView(View v, boolean visibility){
		v.setVisibility(visibility?View.VISIBLE:View.GONE);
	}
	
	public void goForwardWebView()
	{
		// Does nothing without forward history. With history but no network, it shows a toast
		// instead of navigating.
		if(mWebView.canGoForward()){
				if(ALCUtils.isNetworkConnectivityAvailabe(this)){
					mWebView.goForward();
				}else{
					showToastMessage(AlertUtils.NO_NETWORK);
				}
		}
	}
		
	public void goBackWebView()
	{
		// Same rule as goForwardWebView, applied to back history.
		if(mWebView.canGoBack()){
			if(ALCUtils.isNetworkConnectivityAvailabe(this)){
				mWebView.goBack();
			}else{
				showToastMessage(AlertUtils.NO_NETWORK);
			}
		}
	}
	
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		// The WebView is made visible again on every resume.
		mWebView.setVisibility(View.VISIBLE);
		
	}
	
	public void onPause() {
		super.onPause();		
		ALCUtils.debugLog(LOGID, "onPause()");
		// A new bundle is created on every pause, replacing the previous snapshot of WebView
		// history.
		webviewBundle = new Bundle();
	    mWebView.saveState(webviewBundle);
		if(mAlertDialog != null){
			mAlertDialog.dismiss();
		}		
	}
}
