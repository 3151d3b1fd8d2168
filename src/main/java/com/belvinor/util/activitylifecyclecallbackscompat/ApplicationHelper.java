package com.belvinor.util.activitylifecyclecallbackscompat;

import android.app.Application;

/**
 * Registers ActivityLifecycleCallbacksCompat. The app runs on Android 4.0 (API 14) and later,
 * where the platform reports the lifecycle of every activity, so the callbacks are handed to the
 * Application.
 */
public class ApplicationHelper {

	public static void registerActivityLifecycleCallbacks(Application application,
			ActivityLifecycleCallbacksCompat callback) {
		application.registerActivityLifecycleCallbacks(callback);
	}
}
