package com.belvinor.ganalytics;

import android.content.Context;

import com.belvinor.util.ALCUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's analytics tracker. Analytics is an outside service that can't be reached here, so the
 * hits are kept on the device (the latest MAX_HITS of them, in order) and logged, and sent
 * nowhere.
 */
public class EasyTracker {

	private static final String LOGID = "EasyTracker";

	/** How many of the latest hits are kept. */
	public static final int MAX_HITS = 500;

	private static final EasyTracker sInstance = new EasyTracker();

	private final List<Hit> mHits = new ArrayList<Hit>();
	private Context mContext;
	private int mSessionCount = 0;

	/** One tracked page view (category null) or event. */
	public static class Hit {
		public final int session;
		public final String category;
		public final String action;
		public final String label;
		public final long value;
		public final long time;

		Hit(int session, String category, String action, String label, long value) {
			this.session = session;
			this.category = category;
			this.action = action;
			this.label = label;
			this.value = value;
			this.time = System.currentTimeMillis();
		}

		public boolean isPageView() {
			return category == null;
		}

		@Override
		public String toString() {
			return isPageView() ? "page " + action
					: "event " + category + " | " + action + " | " + label + " | " + value;
		}
	}

	private EasyTracker() {
	}

	public static EasyTracker getTracker() {
		return sInstance;
	}

	public void setContext(Context context) {
		mContext = context == null ? null : context.getApplicationContext();
	}

	/** Starts a new session; later hits carry its number. */
	public synchronized void startNewSession() {
		mSessionCount++;
		ALCUtils.debugLog(LOGID, "session " + mSessionCount);
	}

	public void trackPageView(String page) {
		add(new Hit(mSessionCount, null, page, null, 0));
	}

	public void trackEvent(String category, String action, String label, long value) {
		add(new Hit(mSessionCount, category, action, label, value));
	}

	/** A tracked screen came to the front: it counts as a page view of the screen's class. */
	public void trackActivityStart(android.app.Activity activity) {
		trackPageView(activity.getClass().getSimpleName());
	}

	/** The hits kept so far, oldest first. */
	public synchronized List<Hit> getHits() {
		return Collections.unmodifiableList(new ArrayList<Hit>(mHits));
	}

	private synchronized void add(Hit hit) {
		mHits.add(hit);
		if (mHits.size() > MAX_HITS) {
			mHits.remove(0);
		}
		ALCUtils.debugLog(LOGID, hit.toString());
	}
}
