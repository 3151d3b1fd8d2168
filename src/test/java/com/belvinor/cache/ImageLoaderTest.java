/*
 * Tests the image cache against a local HTTP server that returns one small PNG for any path under
 * /img/ ending in .png and a 404 for anything else, counting every request in hits. Before each
 * test, startServer builds the PNG, starts the server on a free port, sets base to the server's
 * /img/ prefix and empties the cache directory, so no file is cached yet. The first test makes
 * direct calls and uses the hit count to show that a cached file is not fetched again. The second
 * starts three DisplayImage loads and pumps the main looper until three listener events arrive.
 */
package com.belvinor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.belvinor.BelviNorApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The image cache: a picture is downloaded once under its file name, then served from disk (also
 * without its URL, as offline), and shown in views with the listener told how it went.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	private HttpServer server;
	private String base;
	/**
	 * Counts every request the handler sees, 404s included, so a download can be told apart from a
	 * disk read.
	 */
	private final AtomicInteger hits = new AtomicInteger();

	@Before
	public void startServer() throws IOException {
		// A 4 by 3 RGB image with one coloured pixel; its encoded PNG bytes are the body of every
		// found response.
		BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		image.setRGB(1, 1, 0xFF8800);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		final byte[] bytes = png.toByteArray();

		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				hits.incrementAndGet();
				// Only paths ending in .png count as found, so base + "missing" and base +
				// "nothing" get a 404.
				boolean found = exchange.getRequestURI().getPath().endsWith(".png");
				// A response length of -1 tells HttpServer that no body follows.
				exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
				OutputStream out = exchange.getResponseBody();
				if (found) {
					out.write(bytes);
				}
				// The body stream is closed in both cases, which ends the exchange.
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
		// Without this, a file cached by an earlier test would make the first isFileExits check
		// true and keep the hit counts from matching.
		ImageLoader.getInstance().clearCompleteCacheDirectory();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void downloadsOncePerFileNameThenServesFromDisk() {
		ImageLoader loader = ImageLoader.getInstance();
		assertFalse(loader.isFileExits("event1_thumb.png"));

		String path = loader.getBitmapLoacation(base + "a.png", "event1_thumb.png");
		assertEquals(FileCache.getFilePath("event1_thumb.png"), path);
		assertTrue(new File(path).length() > 0);
		assertEquals(path, loader.getBitmapLoacation(base + "a.png", "event1_thumb.png"));
		// Still 1 after two calls, because the second call finds the cached file and makes no
		// request.
		assertEquals(1, hits.get());

		// Offline (no URL) the cached file still answers; a missing one gives null.
		assertTrue(loader.isFileExits("event1_thumb.png"));
		assertNotNull(loader.getBitmap("event1_thumb.png", ""));
		assertNull(loader.getBitmapLoacation("", "other.png"));
		// A failed download leaves no file.
		assertNull(loader.getBitmapLoacation(base + "missing", "missing.png"));
		assertFalse(loader.isFileExits("missing.png"));
		// The failed download adds exactly one request, which brings the count to 2.
		assertEquals(2, hits.get());

		// After this call the event1_thumb.png file is gone.
		loader.clearCacheFromSpecifiedDirectory("event1");
		assertFalse(loader.isFileExits("event1_thumb.png"));
	}

	@Test
	public void displayImageShowsThePictureOrTellsTheListenerWhy() throws InterruptedException {
		ImageLoader loader = ImageLoader.getInstance();
		ImageView shown = new ImageView(BelviNorApplication.getAppContext());
		ImageView failed = new ImageView(BelviNorApplication.getAppContext());
		ImageView reused = new ImageView(BelviNorApplication.getAppContext());
		final List<String> events = new ArrayList<String>();

		loader.setDefualtStub(-1);
		loader.DisplayImage(base + "b.png", null, shown, "banner_b.png", new Recorder("shown", events));
		loader.DisplayImage(base + "nothing", null, failed, "none.png", new Recorder("failed", events));
		loader.DisplayImage(base + "c.png", null, reused, "first.png", new Recorder("first", events));
		// The view is given another picture before the first one arrives.
		loader.resetDisplayImage(reused);

		// Runs anything queued on the Robolectric main looper, then sleeps 10 ms, for up to 10
		// seconds or until all three loads have reported.
		long end = System.currentTimeMillis() + 10000;
		while (events.size() < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(events.toString(), events.contains("shown complete"));
		assertTrue(events.toString(), events.contains("failed failed"));
		assertTrue(events.toString(), events.contains("first cancelled"));
		// The shown view holds a BitmapDrawable, and its bitmap must be the same object that
		// getBitmap returns with an empty URL.
		Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		// Held in memory now: the same picture comes back without the server.
		assertSame(bitmap, loader.getBitmap("banner_b.png", ""));
		// The reset view ends with no drawable, so the late picture never reaches it.
		assertNull(reused.getDrawable());
	}

	/**
	 * Turns each callback into a "name outcome" string in one shared list, so a single list
	 * records all three loads.
	 */
	private static class Recorder extends SimpleImageLoadingListener {
		private final String name;
		private final List<String> events;

		Recorder(String name, List<String> events) {
			this.name = name;
			this.events = events;
		}

		@Override
		public void onLoadingComplete() {
			events.add(name + " complete");
		}

		@Override
		public void onLoadingFailed() {
			events.add(name + " failed");
		}

		@Override
		public void onLoadingCancelled() {
			events.add(name + " cancelled");
		}
	}
}
