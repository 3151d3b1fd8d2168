package com.belvinor.ganalytics;

import android.app.Activity;

import com.belvinor.util.ALCSettings;

/**
 * An activity whose showing is tracked as a page view (see EasyTracker), when the theme gives an
 * analytics id, as GAUtils does.
 */
public class TrackedActivity extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		if (ALCSettings.GOOGLE_ANALYTICS_ID.length() > 0) {
			EasyTracker.getTracker().trackActivityStart(this);
		}
	}
}
