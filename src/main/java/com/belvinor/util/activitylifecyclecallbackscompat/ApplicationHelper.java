package com.belvinor.util.activitylifecyclecallbackscompat;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers ActivityLifecycleCallbacksCompat. From Android 4.0 (API 14) the platform reports the
 * lifecycle of every activity, so the callbacks are handed to the Application. Before that only
 * the LifecycleDispatch activities report, through the dispatch methods here, which do nothing
 * where the platform reports.
 */
public class ApplicationHelper {

	/** True where the platform calls the callbacks itself. */
	public static final boolean PRE_ICS = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;

	private static final List<ActivityLifecycleCallbacksCompat> sCallbacks = new ArrayList<ActivityLifecycleCallbacksCompat>();

	public static void registerActivityLifecycleCallbacks(Application application,
			ActivityLifecycleCallbacksCompat callback) {
		if (PRE_ICS) {
			synchronized (sCallbacks) {
				sCallbacks.add(callback);
			}
		} else {
			application.registerActivityLifecycleCallbacks(new PlatformCallbacks(callback));
		}
	}

	private static ActivityLifecycleCallbacksCompat[] callbacks() {
		synchronized (sCallbacks) {
			return sCallbacks.toArray(new ActivityLifecycleCallbacksCompat[sCallbacks.size()]);
		}
	}

	public static void dispatchActivityCreated(Activity activity, Bundle savedInstanceState) {
		for (ActivityLifecycleCallbacksCompat c : callbacks()) {
			c.onActivityCreated(activity, savedInstanceState);
		}
	}

	public static void dispatchActivityStarted(Activity activity) {
		for (ActivityLifecycleCallbacksCompat c : callbacks()) {
			c.onActivityStarted(activity);
		}
	}

	public static void dispatchActivityResumed(Activity activity) {
		for (ActivityLifecycleCallbacksCompat c : callbacks()) {
			c.onActivityResumed(activity);
		}
	}

	public static void dispatchActivityPaused(Activity activity) {
		for (ActivityLifecycleCallbacksCompat c : callbacks()) {
			c.onActivityPaused(activity);
		}
	}

	public static void dispatchActivityStopped(Activity activity) {
		for (ActivityLifecycleCallbacksCompat c : callbacks()) {
			c.onActivityStopped(activity);
		}
	}

	public static void dispatchActivitySaveInstanceState(Activity activity, Bundle outState) {
		for (ActivityLifecycleCallbacksCompat c : callbacks()) {
			c.onActivitySaveInstanceState(activity, outState);
		}
	}

	public static void dispatchActivityDestroyed(Activity activity) {
		for (ActivityLifecycleCallbacksCompat c : callbacks()) {
			c.onActivityDestroyed(activity);
		}
	}

	/** Passes the platform's callbacks on to a compat callback. */
	private static class PlatformCallbacks implements Application.ActivityLifecycleCallbacks {
		private final ActivityLifecycleCallbacksCompat mCallback;

		PlatformCallbacks(ActivityLifecycleCallbacksCompat callback) {
			mCallback = callback;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			mCallback.onActivityCreated(activity, savedInstanceState);
		}

		@Override
		public void onActivityStarted(Activity activity) {
			mCallback.onActivityStarted(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			mCallback.onActivityResumed(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			mCallback.onActivityPaused(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			mCallback.onActivityStopped(activity);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			mCallback.onActivitySaveInstanceState(activity, outState);
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			mCallback.onActivityDestroyed(activity);
		}
	}
}
