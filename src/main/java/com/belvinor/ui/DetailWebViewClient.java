/*
 * Intercepts every link followed inside a detail WebView. It sets two global flags, strips the
 * raw-resource prefix, and passes the remaining string to LaunchScreen.processScannedResults, the
 * same path as a scanned code. Returning true stops the WebView from loading the link itself.
 */
package com.belvinor.ui;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvinor.BelviNorApplication;
import com.belvinor.GlobalVariables;
import com.belvinor.util.ALCUtils;

public class DetailWebViewClient extends WebViewClient {
	private final String LOGID = DetailWebViewClient.class.getSimpleName();

	private Activity activity;

	public DetailWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		ALCUtils.debugLog(LOGID, "shouldOverrideUrlLoading()");
		ALCUtils.debugLog(LOGID, "URL :" + url);
		GlobalVariables.isComingFromDetailViewFragment = true;
		BelviNorApplication.isAppWasInBackgroundForSharing = true;
		if (url.startsWith("file:///android_res/raw/")) {
			url = url.substring("file:///android_res/raw/".length());
		}
		LaunchScreen launchScreen = new LaunchScreen(activity);
		launchScreen.processScannedResults(url);
		return true;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		ALCUtils.debugLog(LOGID, "Resource: " + url);
		super.onLoadResource(view, url);
	}

}
