package com.belvinor.cache;

import android.graphics.Bitmap;

/**
 * Told on the UI thread how a DisplayImage call ended. Override the calls of interest; by default
 * onLoadingComplete(Bitmap) passes on to onLoadingComplete().
 */
public class SimpleImageLoadingListener {

	/** The picture is loaded and shown. */
	public void onLoadingComplete(Bitmap loadedImage) {
		onLoadingComplete();
	}

	public void onLoadingComplete() {
	}

	/** No picture could be had, from the cache or the server. */
	public void onLoadingFailed() {
	}

	/** The view was given another picture (or reset) before this one arrived. */
	public void onLoadingCancelled() {
	}
}
