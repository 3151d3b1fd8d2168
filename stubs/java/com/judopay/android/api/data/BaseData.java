/*
 * Stand-in for com.judopay.android.api.data.BaseData (Judo Android SDK): helpers for blank checks,
 * number parsing and Judo's shared preferences ("JudoPrefs").
 */
package com.judopay.android.api.data;

import android.content.Context;
import android.os.Bundle;

public class BaseData {

	private static final String PREFS = "JudoPrefs";

	/** Null, or text (its toString) that is empty or only spaces. */
	public static boolean isBlank(Object value) {
		return value == null || value.toString().trim().length() == 0;
	}

	public static String getPref(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
	}

	/** Stores value.toString(); null removes the key. */
	public static void setPref(Context context, String key, Object value) {
		if (value == null) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(key).commit();
		} else {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value.toString()).commit();
		}
	}

	/** Null for blank or non-numeric text. */
	public static Integer makeInt(String value) {
		if (isBlank(value)) {
			return null;
		}
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Null for blank or non-numeric text. */
	public static Float makeFloat(String value) {
		if (isBlank(value)) {
			return null;
		}
		try {
			return Float.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** One "key=value" line per entry. */
	public static String print(Bundle bundle) {
		StringBuilder text = new StringBuilder();
		for (String key : bundle.keySet()) {
			text.append(key).append('=').append(bundle.get(key)).append('\n');
		}
		return text.toString();
	}
}
