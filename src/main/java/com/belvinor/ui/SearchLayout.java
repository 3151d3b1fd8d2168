package com.belvinor.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

/**
 * The root layout of a screen whose keyboard is kept open for typing (the passcode screen). The
 * Back key would first only close the keyboard; this layout catches it before the keyboard does
 * and hands it to the screen set with setSearchActivity, so one press of Back leaves the screen.
 */
public class SearchLayout extends LinearLayout {

	private static WeakReference<Activity> sSearchActivity = new WeakReference<Activity>(null);

	public SearchLayout(Context context) {
		super(context);
	}

	public SearchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The screen that gets Back; held weakly, so a finished screen is not kept.
	 */
	public static void setSearchActivity(Activity activity) {
		sSearchActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		Activity activity = sSearchActivity.get();
		if (activity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
				activity.onBackPressed();
			}
			return true;
		}
		return super.dispatchKeyEventPreIme(event);
	}
}
