package com.belvinor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Loader for the gallery and banner pictures, which can be large: they share the files of
 * ImageLoader (same names, same folder) but are decoded scaled down to fit the screen, and held in
 * this loader's own memory cache, which clearCache empties.
 */
public class GalleryImageLoader {

	private final ImageRequests mRequests = new ImageRequests();
	private final int mMaxSide;
	private int mStubId = -1;

	private final ImageRequests.Source mSource = new ImageRequests.Source() {
		@Override
		public Bitmap load(String fileName, String url) {
			return loadBitmap(url, fileName);
		}
	};

	public GalleryImageLoader(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		mMaxSide = Math.max(Math.max(metrics.widthPixels, metrics.heightPixels), 480);
	}

	/** The picture shown while the next pictures load; -1 (or 0) leaves the view as it is. */
	public void setDefaultImageStub(int resId) {
		mStubId = resId;
	}

	/** Shows the picture kept as fileName, downloading it from url when needed (see ImageLoader). */
	public void DisplayImage(String url, ImageView imageView, String fileName,
			SimpleImageLoadingListener listener) {
		mRequests.display(url, imageView, fileName, mStubId, listener, mSource);
	}

	/**
	 * The picture kept as fileName, from memory or disk, or downloaded from url when that is not
	 * empty; null when it can't be had.
	 */
	public Bitmap getBitmap(String url, String fileName) {
		Bitmap bitmap = mRequests.fromMemory(fileName);
		return bitmap != null ? bitmap : loadBitmap(url, fileName);
	}

	/** Drops the pictures this loader holds in memory; the files stay. */
	public void clearCache() {
		mRequests.clearMemory();
	}

	private Bitmap loadBitmap(String url, String fileName) {
		String path = ImageLoader.getInstance().getBitmapLoacation(url, fileName);
		if (path == null) {
			return null;
		}
		Bitmap bitmap = ImageLoader.decodeFile(path, mMaxSide);
		mRequests.toMemory(fileName, bitmap);
		return bitmap;
	}
}
