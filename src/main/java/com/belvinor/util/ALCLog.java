package com.belvinor.util;

import android.util.Log;

/**
 * Log helper for the push and login code; an empty tag is logged under "ALCLog".
 */
public class ALCLog {

	private static final String DEFAULT_TAG = "ALCLog";

	public static void d(String tag, String message) {
		Log.d(tag == null || tag.length() == 0 ? DEFAULT_TAG : tag, String.valueOf(message));
	}
}
