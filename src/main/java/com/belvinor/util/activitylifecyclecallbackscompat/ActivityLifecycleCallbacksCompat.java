package com.belvinor.util.activitylifecyclecallbackscompat;

import android.app.Application;

/**
 * Activity lifecycle callbacks, the same as Application.ActivityLifecycleCallbacks. Register them
 * with ApplicationHelper.registerActivityLifecycleCallbacks.
 */
public interface ActivityLifecycleCallbacksCompat extends Application.ActivityLifecycleCallbacks {
}
