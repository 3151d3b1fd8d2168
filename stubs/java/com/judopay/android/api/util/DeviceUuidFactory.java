/*
 * Stand-in for com.judopay.android.api.util.DeviceUuidFactory (Judo Android SDK): a random id for
 * this install, made once and kept in shared preferences.
 */
package com.judopay.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUuidFactory {

	private static final String PREFS = "device_id";
	private static final String KEY = "device_id";

	private final String uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String stored = prefs.getString(KEY, null);
		if (stored == null) {
			stored = UUID.randomUUID().toString();
			prefs.edit().putString(KEY, stored).commit();
		}
		uuid = stored;
	}

	public String getDeviceUuid() {
		return uuid;
	}
}
