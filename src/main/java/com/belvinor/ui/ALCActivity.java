/*
 * Base activity that logs each lifecycle step under the subclass's simple name and carries global
 * state across activity recreation. onSaveInstanceState copies the restaurant ID, demo flag and
 * theme info from GlobalVariables and ALCSettings into the bundle. onRestoreInstanceState reads
 * them back, refreshes theme info through a JSONResponseParseHandler, then removes the keys.
 */
package com.belvinor.ui;

import android.os.Bundle;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.activitylifecyclecallbackscompat.app.LifecycleDispatchActivity;

public abstract class ALCActivity extends LifecycleDispatchActivity {
	/**
	 * Computed per instance from the runtime class, so logs name the concrete subclass, such as
	 * AboutUsActivity, not ALCActivity.
	 */
	protected final String tag = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(tag, "onCreate()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(tag, "onDestroy()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		ALCUtils.debugLog(tag, "onPause()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ALCUtils.debugLog(tag, "onResume()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		ALCUtils.debugLog(tag, "onStop()");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ALCUtils.debugLog(tag, "onRestoreInstanceState()");
		// GlobalVariables is refilled with the restaurant ID and theme before updateThemeInfo
		// runs.
		GlobalVariables.getInstance().setRestaurantId(
				savedInstanceState.getString("RestaurantID"));
		GlobalVariables.getInstance().setThemeInfo(
				(ThemeInfo) savedInstanceState.getParcelable("themeInfo"));
		final JSONResponseParseHandler mJsonResponseParseHandler = new JSONResponseParseHandler(this);
		mJsonResponseParseHandler.updateThemeInfo();
		// getBoolean returns false when the key is absent.
		ALCSettings.IS_DEMO_APP = savedInstanceState.getBoolean("is_DemoApp");
		// The three keys are removed after reading, so later readers of this same bundle will not
		// find them.
		savedInstanceState.remove("RestaurantID");
		savedInstanceState.remove("is_DemoApp");
		savedInstanceState.remove("themeInfo");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ALCUtils.debugLog(tag, "onSaveInstanceState()");
		// These keys must match the ones read in onRestoreInstanceState exactly.
		outState.putString("RestaurantID", GlobalVariables.getInstance()
				.getRestaurantId());
		outState.putBoolean("is_DemoApp", ALCSettings.IS_DEMO_APP);
		outState.putParcelable("themeInfo", GlobalVariables.getInstance().getThemeInfo());
	}

}
