package com.belvinor.util.activitylifecyclecallbackscompat;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks, the same as Application.ActivityLifecycleCallbacks. Register them
 * with ApplicationHelper.registerActivityLifecycleCallbacks.
 */
public interface ActivityLifecycleCallbacksCompat {

	void onActivityCreated(Activity activity, Bundle savedInstanceState);

	void onActivityStarted(Activity activity);

	void onActivityResumed(Activity activity);

	void onActivityPaused(Activity activity);

	void onActivityStopped(Activity activity);

	void onActivitySaveInstanceState(Activity activity, Bundle outState);

	void onActivityDestroyed(Activity activity);
}
