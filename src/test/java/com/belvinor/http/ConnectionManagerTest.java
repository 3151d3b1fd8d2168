/*
 * Tests HttpConnection requests queued through ConnectionManager against a local HTTP server.
 * ALCSettings.API_SERVER_URL points at that server for each test and is restored afterwards. The
 * server handler runs on a 20-thread pool, sleeps 100 ms per request, tracks how many requests
 * overlap, and answers with the method, URI and body it received. Each request reports to a
 * Recorder handler bound to the main looper. runUntilFinished pumps that looper until every
 * recorder has seen a success or error message, failing with the messages seen so far after ten
 * seconds.
 */
package com.belvinor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvinor.BelviNorApplication;
import com.belvinor.util.ALCSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The request queue runs HttpConnection requests against a server (here a local one that
 * ALCSettings.API_SERVER_URL points at) and hands each answer to the request's handler.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

	private HttpServer server;
	private String savedServerUrl;
	/**
	 * running is the number of requests inside the handler at this moment; mostRunning is the
	 * highest value running has reached.
	 */
	private final AtomicInteger running = new AtomicInteger();
	private final AtomicInteger mostRunning = new AtomicInteger();

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Twenty threads let the server take many requests at once, so the overlap it measures
		// reflects how many the client sends together.
		server.setExecutor(Executors.newFixedThreadPool(20));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				int now = running.incrementAndGet();
				// Keeps the peak: if running goes 3, then 5, then 4, mostRunning stays at 5.
				mostRunning.accumulateAndGet(now, Math::max);
				try {
					// Holds each request open long enough for others to arrive while it runs,
					// which is what makes overlap measurable.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) != -1;) {
					body.write(buf, 0, n);
				}
				// The answer text is the method, the URI, a space, the body and a newline, so
				// every rid gives a different answer.
				byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
						+ body.toString("UTF-8") + "\n").getBytes("UTF-8");
				// The count drops before the answer is sent, so a request whose answer is already
				// on its way no longer counts as running.
				running.decrementAndGet();
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		// API_SERVER_URL is a static field, so it is saved here and put back in stopServer to keep
		// the local address from leaking into other tests.
		savedServerUrl = ALCSettings.API_SERVER_URL;
		ALCSettings.API_SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
		ALCSettings.API_SERVER_URL = savedServerUrl;
	}

	/** Collects the messages a request sends to its handler on the UI thread. */
	private static class Recorder extends Handler {
		final List<Message> messages = new ArrayList<Message>();

		Recorder() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Copies the message, because the one passed in may be recycled once handleMessage
			// returns.
			messages.add(Message.obtain(msg));
		}

		/**
		 * True once any recorded message is DID_SUCCEED or DID_ERROR, wherever it falls in the
		 * list.
		 */
		boolean finished() {
			for (Message m : messages) {
				if (m.what == HttpConnection.DID_SUCCEED || m.what == HttpConnection.DID_ERROR) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Throws on an empty list; it is only called after finished has returned true.
		 */
		Message last() {
			return messages.get(messages.size() - 1);
		}
	}

	/**
	 * Each round runs whatever is queued on the main looper so the recorders receive their
	 * messages, then checks all recorders, sleeping 10 ms between rounds.
	 */
	private static void runUntilFinished(List<Recorder> recorders) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean all = true;
			for (Recorder r : recorders) {
				all &= r.finished();
			}
			if (all) {
				return;
			}
			Thread.sleep(10);
		}
		// On timeout, lists each recorder's what:obj pairs, with recorders separated by "| ", to
		// show which requests got stuck.
		StringBuilder seen = new StringBuilder();
		for (Recorder r : recorders) {
			for (Message m : r.messages) {
				seen.append(m.what).append(':').append(m.obj).append(' ');
			}
			seen.append("| ");
		}
		throw new AssertionError("requests did not finish: " + seen);
	}

	@Test
	public void runsQueuedRequestsAtMostFiveAtATimeAndDeliversEachAnswer() throws Exception {
		List<Recorder> recorders = new ArrayList<Recorder>();
		// Twelve requests, each with its own rid 0 to 11, so each one's answer is distinct.
		for (int i = 0; i < 12; i++) {
			Recorder recorder = new Recorder();
			recorders.add(recorder);
			new HttpConnection(recorder, BelviNorApplication.getAppContext())
					.get(String.format("%sv2/theme.php?rid=%s", ALCSettings.API_SERVER_URL, i));
		}
		runUntilFinished(recorders);

		Set<String> answers = new HashSet<String>();
		for (Recorder r : recorders) {
			assertEquals(HttpConnection.DID_START, r.messages.get(0).what);
			assertEquals(HttpConnection.DID_SUCCEED, r.last().what);
			answers.add((String) r.last().obj);
		}
		// Twelve distinct answers mean each recorder got its own request's answer and none got
		// another's.
		assertEquals(12, answers.size());
		assertTrue(answers.contains("GET /v2/theme.php?rid=7 "));
		// The peak must not exceed MAX_CONNECTIONS, yet must be above 1, which shows the queued
		// requests ran in parallel but were capped.
		assertTrue("at most " + ConnectionManager.MAX_CONNECTIONS + " at once, saw " + mostRunning.get(),
				mostRunning.get() <= ConnectionManager.MAX_CONNECTIONS);
		assertTrue(mostRunning.get() > 1);
	}

	@Test
	public void postsFormPairsAndReportsAnUnreachableServerAsError() throws Exception {
		Recorder posted = new Recorder();
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("rid", "12"));
		form.add(new BasicNameValuePair("passcode", "a b"));
		new HttpConnection(posted, BelviNorApplication.getAppContext())
				.post(ALCSettings.API_SERVER_URL + "v2/privateMode.php", form);

		runUntilFinished(Collections.singletonList(posted));

		// A port that nothing listens on.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int closedPort = socket.getLocalPort();
		socket.close();
		Recorder failed = new Recorder();
		new HttpConnection(failed, BelviNorApplication.getAppContext())
				.get("http://127.0.0.1:" + closedPort + "/v2/theme.php");
		runUntilFinished(Collections.singletonList(failed));

		// The echoed body shows the pairs joined with & and the space in "a b" encoded as +.
		assertEquals("POST /v2/privateMode.php rid=12&passcode=a+b", posted.last().obj);
		assertEquals(HttpConnection.DID_ERROR, failed.last().what);
		// On failure, the error message carries the exception as its obj.
		assertTrue(failed.last().obj instanceof Exception);
	}
}
