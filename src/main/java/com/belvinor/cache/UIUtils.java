package com.belvinor.cache;

import android.os.Build;

/**
 * Platform version checks for the screens.
 */
public class UIUtils {

	/** True from Android 3.0 (API 11) on. */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
