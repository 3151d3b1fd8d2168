package com.belvinor.http;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue that runs the app's server requests (HttpConnection). Requests start in the order
 * they are pushed, at most MAX_CONNECTIONS at a time, each on its own thread; when one completes
 * the next waiting one starts.
 */
public class ConnectionManager {

	public static final int MAX_CONNECTIONS = 5;

	private static ConnectionManager instance;

	private final List<Runnable> queue = new ArrayList<Runnable>();
	private final List<Runnable> active = new ArrayList<Runnable>();

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	/** Adds a request to the end of the queue and starts it if a slot is free. */
	public void push(Runnable runnable) {
		synchronized (this) {
			queue.add(runnable);
		}
		startNext();
	}

	/**
	 * Frees the slot of a finished request and starts the next waiting one. A request that is not
	 * running (already completed, or dropped by clearAllRequests) changes nothing.
	 */
	public void didComplete(Runnable runnable) {
		boolean removed;
		synchronized (this) {
			removed = active.remove(runnable);
		}
		if (removed) {
			startNext();
		}
	}

	/**
	 * Drops every waiting request and forgets the running ones; running requests still finish,
	 * but start nothing after them.
	 */
	public synchronized void clearAllRequests() {
		queue.clear();
		active.clear();
	}

	private void startNext() {
		final Runnable next;
		synchronized (this) {
			if (queue.isEmpty() || active.size() >= MAX_CONNECTIONS) {
				return;
			}
			next = queue.remove(0);
			active.add(next);
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					next.run();
				} finally {
					// A request that ended without reporting completion still frees its slot.
					didComplete(next);
				}
			}
		}, "ConnectionManager");
		thread.setDaemon(true);
		thread.start();
	}
}
