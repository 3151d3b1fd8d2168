/*
 * Static helpers that send screen views and button events to the EasyTracker tracker, each doing
 * nothing when ALCSettings.GOOGLE_ANALYTICS_ID is empty. Detail variants name the screen or
 * category as "class > resource", and event variants build the action from the GA_EVENT_BTNACTION
 * format with the lower-cased label and pass -1 as the value.
 */
package com.belvinor.ganalytics;

import android.annotation.SuppressLint;

import com.belvinor.util.ALCSettings;

/**
 * String.format and toLowerCase run here with the default locale, which this annotation lets lint
 * accept.
 */
@SuppressLint("DefaultLocale")
public class GAUtils {

	public static void trackDetailEvent(String className, String resName,
			String label) {
		// label.toLowerCase() throws on a null label, so callers must pass a non-null one.
		if (ALCSettings.GOOGLE_ANALYTICS_ID.length() > 0) {
			EasyTracker
					.getTracker()
					.trackEvent(
							String.format("%s > %s", className, resName),
							String.format(ALCSettings.GA_EVENT_BTNACTION,
									label.toLowerCase()), label, (long) -1);
		}
	}

	public static void trackCustomDetailEvent(String categoryName,
			String resName, String label) {
		if (ALCSettings.GOOGLE_ANALYTICS_ID.length() > 0) {
			EasyTracker.getTracker().trackEvent(categoryName, resName, label,
					(long) -1);
		}
	}

	public static void trackDetailPageView(String className, String resName) {
		if (ALCSettings.GOOGLE_ANALYTICS_ID.length() > 0) {
			EasyTracker.getTracker().trackPageView(
					String.format("%s > %s", className, resName));
		}
	}

	public static void trackEvent(String className, String label) {
		if (ALCSettings.GOOGLE_ANALYTICS_ID.length() > 0) {
			EasyTracker
					.getTracker()
					.trackEvent(
							String.format("%s", className),
							String.format(ALCSettings.GA_EVENT_BTNACTION,
									label.toLowerCase()), label, (long) -1);
		}
	}

	public static void trackPageView(String className) {
		if (ALCSettings.GOOGLE_ANALYTICS_ID.length() > 0) {
			EasyTracker.getTracker().trackPageView(
					String.format("%s", className));
		}
	}
}
