package com.belvinor.util.activitylifecyclecallbackscompat.app;

import android.app.Activity;

/**
 * The base of the app's screens whose lifecycle reaches the callbacks registered through
 * ApplicationHelper; the platform reports it (API 14 and later).
 */
public class LifecycleDispatchActivity extends Activity {
}
