package com.belvinor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.widget.ImageView;

import com.belvinor.BelviNorApplication;
import com.belvinor.util.ALCUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's image cache and loader. Each picture is kept under the file name its caller gives:
 * on disk in the FileCache directory (so it is there offline and after a restart) and, once
 * decoded, in memory. A picture that is not on disk yet is downloaded from its URL.
 */
public class ImageLoader {

	private static final String LOGID = "ImageLoader";

	/** File name prefixes of the freestyle pictures of the two freestyle layouts. */
	public static final String DIR_FREESTYLE_M = "freestyleM";
	public static final String DIR_FREESTYLE_G = "freestyleG";

	/** File name prefix of every guest book picture. */
	public static final String GUESTBOOK_PREFIX = "guestbook";

	/** Folder (in the app's external files) of the copies made for mail attachments. */
	private static final String SHARE_DIR = "share";

	public static final int CONNECT_TIMEOUT_MS = 20000;
	public static final int READ_TIMEOUT_MS = 30000;

	private static ImageLoader instance;

	private final Context mContext;
	private final FileCache mFileCache;
	private final ImageRequests mRequests = new ImageRequests();
	private final ConcurrentHashMap<String, Object> mFileLocks = new ConcurrentHashMap<String, Object>();
	private int mStubId = -1;

	private final ImageRequests.Source mSource = new ImageRequests.Source() {
		@Override
		public Bitmap load(String fileName, String url) {
			return getBitmap(fileName, url);
		}
	};

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader(BelviNorApplication.getAppContext());
		}
		return instance;
	}

	private ImageLoader(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mFileCache = new FileCache(mContext);
	}

	/**
	 * The picture shown while the next DisplayImage calls load; -1 (or 0) leaves the view as it
	 * is. It stays set for later calls until changed.
	 */
	public void setDefualtStub(int resId) {
		mStubId = resId;
	}

	/**
	 * Shows the picture kept as fileName, downloading it from url when it is not cached yet. The
	 * listener hears on the UI thread that it completed, failed, or was cancelled because the view
	 * was given another picture meanwhile.
	 */
	public void DisplayImage(String url, Context context, ImageView imageView, String fileName,
			SimpleImageLoadingListener listener) {
		mRequests.display(url, imageView, nameFor(fileName, url), mStubId, listener, mSource);
	}

	/** Stops the view from taking the picture it waits for, and clears it. */
	public void resetDisplayImage(ImageView imageView) {
		if (imageView != null) {
			mRequests.forget(imageView);
			imageView.setImageDrawable(null);
		}
	}

	/**
	 * The picture kept as fileName: from memory, else from disk, else downloaded from url (not
	 * when url is empty). Null when it can't be had. Blocks while downloading; call it off the UI
	 * thread when it may download.
	 */
	public Bitmap getBitmap(String fileName, String url) {
		String name = nameFor(fileName, url);
		Bitmap bitmap = mRequests.fromMemory(name);
		if (bitmap != null) {
			return bitmap;
		}
		String path = getBitmapLoacation(url, name);
		if (path == null) {
			return null;
		}
		bitmap = decodeFile(path, 0);
		if (bitmap == null) {
			// An unreadable file is dropped, so the next call downloads it again.
			new File(path).delete();
			return null;
		}
		mRequests.toMemory(name, bitmap);
		return bitmap;
	}

	/**
	 * The path of the file kept as fileName, downloading it from url first when it is not on
	 * disk (not when url is empty). Null when it can't be had.
	 */
	public String getBitmapLoacation(String url, String fileName) {
		String name = nameFor(fileName, url);
		if (name.length() == 0) {
			return null;
		}
		File file = mFileCache.getFile(name);
		synchronized (lockFor(name)) {
			if (file.exists() && file.length() > 0) {
				return file.getAbsolutePath();
			}
			if (url == null || url.trim().length() == 0) {
				return null;
			}
			return download(url.trim(), file) ? file.getAbsolutePath() : null;
		}
	}

	public boolean isFileExits(String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return false;
		}
		File file = mFileCache.getFile(fileName);
		return file.exists() && file.length() > 0;
	}

	/** Drops from memory the pictures whose file names start with the given text. */
	public void clearSpecificFilesFromSoftCache(String fileNamePrefix) {
		if (fileNamePrefix != null) {
			mRequests.clearMemory(fileNamePrefix);
		}
	}

	/** Drops every picture held in memory; the files stay. */
	public void clearMemoryCache() {
		mRequests.clearMemory();
	}

	/** Deletes the cached pictures whose file names start with the prefix (DIR_FREESTYLE_*). */
	public void clearCacheFromSpecifiedDirectory(String fileNamePrefix) {
		mRequests.clearMemory(fileNamePrefix);
		File[] files = mFileCache.getFile("").listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().startsWith(fileNamePrefix)) {
					f.delete();
				}
			}
		}
	}

	/** Deletes every cached picture, in memory and on disk. */
	public void clearCompleteCacheDirectory() {
		mRequests.clearMemory();
		mFileCache.clear();
	}

	/**
	 * For a change of business: deletes every cached picture, the attachment copies, the app's
	 * cache folder and the caches of the library loader.
	 */
	public void clearCompleteApplicationData() {
		clearCompleteCacheDirectory();
		clearSDCardFiles();
		deleteContents(mContext.getCacheDir());
		com.nostra13.universalimageloader.core.ImageLoader uil = com.nostra13.universalimageloader.core.ImageLoader
				.getInstance();
		if (uil.isInited()) {
			uil.clearMemoryCache();
			uil.clearDiskCache();
		}
	}

	/**
	 * Copies a cached file to the external storage, where a mail app can attach it. Returns the
	 * copy's path, or "" when the file or the storage is missing.
	 */
	public String moveFileToSDCard(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return "";
		}
		File source = new File(filePath);
		File dir = mContext.getExternalFilesDir(SHARE_DIR);
		if (!source.isFile() || dir == null || (!dir.exists() && !dir.mkdirs())) {
			return "";
		}
		File target = new File(dir, source.getName());
		return copy(source, target) ? target.getAbsolutePath() : "";
	}

	/** Deletes the copies made by moveFileToSDCard. */
	public void clearSDCardFiles() {
		File dir = mContext.getExternalFilesDir(SHARE_DIR);
		if (dir != null) {
			deleteContents(dir);
		}
	}

	/**
	 * Copies a picture into the device's Pictures folder under the given name (a time stamp when
	 * it is empty; a number is added when the name is taken) and tells the media scanner.
	 */
	public boolean savePhotoToDeviceGallery(File sourceFile, String photoName) {
		if (sourceFile == null || !sourceFile.isFile()) {
			return false;
		}
		File dir = FileCache.getDeviceGallaryDirectory();
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		String base = photoName == null ? "" : photoName.trim().replaceAll("[^A-Za-z0-9 _-]+", "_");
		if (base.length() == 0) {
			base = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
		}
		String sourceName = sourceFile.getName();
		int dot = sourceName.lastIndexOf('.');
		String ext = dot > 0 ? sourceName.substring(dot) : ".jpg";
		File target = new File(dir, base + ext);
		for (int i = 1; target.exists(); i++) {
			target = new File(dir, base + "_" + i + ext);
		}
		if (!copy(sourceFile, target)) {
			return false;
		}
		MediaScannerConnection.scanFile(mContext, new String[] { target.getAbsolutePath() }, null, null);
		return true;
	}

	/** A file name for a picture without one: the last part of its URL. */
	private static String nameFor(String fileName, String url) {
		if (fileName != null && fileName.length() > 0) {
			return fileName;
		}
		return FileCache.createFileName(url);
	}

	private Object lockFor(String name) {
		Object lock = new Object();
		Object previous = mFileLocks.putIfAbsent(name, lock);
		return previous != null ? previous : lock;
	}

	/**
	 * Decodes a picture file; with maxSide above 0 it is scaled down by powers of two until both
	 * sides fit. Null when the file is not a picture or memory runs out.
	 */
	static Bitmap decodeFile(String path, int maxSide) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (maxSide > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int sample = 1;
				while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
					sample *= 2;
				}
				options = new BitmapFactory.Options();
				options.inSampleSize = sample;
			}
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			ALCUtils.debugLog(LOGID, "Out of memory decoding " + path);
			return null;
		}
	}

	/** Downloads url into file (through a temporary file); true when a 200 answer was saved. */
	static boolean download(String url, File file) {
		HttpURLConnection connection = null;
		File part = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setInstanceFollowRedirects(true);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				ALCUtils.debugLog(LOGID, "HTTP " + connection.getResponseCode() + " for " + url);
				return false;
			}
			part = File.createTempFile(file.getName(), ".part", dir);
			InputStream in = connection.getInputStream();
			try {
				writeTo(in, part);
			} finally {
				in.close();
			}
			if (part.length() == 0) {
				return false;
			}
			file.delete();
			return part.renameTo(file);
		} catch (IOException e) {
			ALCUtils.debugLog(LOGID, "Download failed: " + url + " " + e);
			return false;
		} catch (RuntimeException e) {
			// A malformed address (e.g. no host) ends here too.
			ALCUtils.debugLog(LOGID, "Download failed: " + url + " " + e);
			return false;
		} finally {
			if (part != null && part.exists()) {
				part.delete();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static boolean copy(File source, File target) {
		try {
			InputStream in = new FileInputStream(source);
			try {
				writeTo(in, target);
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			ALCUtils.debugLog(LOGID, "Copy failed: " + target + " " + e);
			target.delete();
			return false;
		}
	}

	private static void writeTo(InputStream in, File target) throws IOException {
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteContents(f);
			}
			f.delete();
		}
	}
}
