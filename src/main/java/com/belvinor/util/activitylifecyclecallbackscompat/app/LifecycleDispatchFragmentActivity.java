package com.belvinor.util.activitylifecyclecallbackscompat.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belvinor.util.activitylifecyclecallbackscompat.ApplicationHelper;

/**
 * A FragmentActivity that reports its lifecycle to the registered ActivityLifecycleCallbacksCompat on Android
 * versions where the platform does not (see ApplicationHelper).
 */
public class LifecycleDispatchFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ApplicationHelper.PRE_ICS) {
			ApplicationHelper.dispatchActivityCreated(this, savedInstanceState);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (ApplicationHelper.PRE_ICS) {
			ApplicationHelper.dispatchActivityStarted(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ApplicationHelper.PRE_ICS) {
			ApplicationHelper.dispatchActivityResumed(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (ApplicationHelper.PRE_ICS) {
			ApplicationHelper.dispatchActivityPaused(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (ApplicationHelper.PRE_ICS) {
			ApplicationHelper.dispatchActivityStopped(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (ApplicationHelper.PRE_ICS) {
			ApplicationHelper.dispatchActivitySaveInstanceState(this, outState);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ApplicationHelper.PRE_ICS) {
			ApplicationHelper.dispatchActivityDestroyed(this);
		}
	}
}
