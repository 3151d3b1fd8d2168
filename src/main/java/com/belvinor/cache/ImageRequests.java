package com.belvinor.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * What ImageLoader and GalleryImageLoader share: a memory cache of decoded pictures by file name,
 * the views waiting for a picture, the worker threads and the hand-over to the UI thread.
 */
class ImageRequests {

	/** Gets a picture (from disk or the server) on a worker thread; null when there is none. */
	interface Source {
		Bitmap load(String fileName, String url);
	}

	private static final int THREADS = 5;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(THREADS,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageLoader");
					t.setDaemon(true);
					return t;
				}
			});

	private static Handler sUiHandler;

	/** Decoded pictures by file name; the system may take them back when memory runs low. */
	private final Map<String, SoftReference<Bitmap>> mMemory = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/** The file name each view is waiting for; a view given another name drops the older load. */
	private final Map<ImageView, String> mViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private static synchronized Handler uiHandler() {
		if (sUiHandler == null) {
			sUiHandler = new Handler(Looper.getMainLooper());
		}
		return sUiHandler;
	}

	Bitmap fromMemory(String fileName) {
		SoftReference<Bitmap> ref = mMemory.get(fileName);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap != null && bitmap.isRecycled()) {
			mMemory.remove(fileName);
			return null;
		}
		return bitmap;
	}

	void toMemory(String fileName, Bitmap bitmap) {
		if (bitmap != null) {
			mMemory.put(fileName, new SoftReference<Bitmap>(bitmap));
		}
	}

	void clearMemory() {
		mMemory.clear();
	}

	/** Drops the pictures whose file names start with the prefix. */
	void clearMemory(String prefix) {
		synchronized (mMemory) {
			for (Iterator<String> it = mMemory.keySet().iterator(); it.hasNext();) {
				if (it.next().startsWith(prefix)) {
					it.remove();
				}
			}
		}
	}

	void forget(ImageView view) {
		mViews.remove(view);
	}

	/**
	 * Shows the picture of fileName in the view: at once from memory, else the stub (when it is
	 * a resource id above 0) while a worker gets it. The listener hears the end on the UI thread.
	 */
	void display(final String url, final ImageView view, final String fileName, int stub,
			final SimpleImageLoadingListener listener, final Source source) {
		if (view == null) {
			return;
		}
		mViews.put(view, fileName);
		Bitmap cached = fromMemory(fileName);
		if (cached != null) {
			view.setImageBitmap(cached);
			if (listener != null) {
				listener.onLoadingComplete(cached);
			}
			return;
		}
		if (stub > 0) {
			view.setImageResource(stub);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = isReused(view, fileName) ? null : source.load(fileName, url);
				uiHandler().post(new Runnable() {
					@Override
					public void run() {
						if (isReused(view, fileName)) {
							if (listener != null) {
								listener.onLoadingCancelled();
							}
						} else if (bitmap != null) {
							view.setImageBitmap(bitmap);
							if (listener != null) {
								listener.onLoadingComplete(bitmap);
							}
						} else if (listener != null) {
							listener.onLoadingFailed();
						}
					}
				});
			}
		});
	}

	private boolean isReused(ImageView view, String fileName) {
		String wanted = mViews.get(view);
		return wanted == null || !wanted.equals(fileName);
	}
}
