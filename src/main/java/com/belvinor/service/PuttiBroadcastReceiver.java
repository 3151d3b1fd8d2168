/*
 * Starts PuttiLocationService on a received broadcast only when the run_location_service
 * preference is true and ALCSettings.QUALIFIES_FOR_PARSE is set; otherwise the broadcast is
 * ignored.
 */
package com.belvinor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

public class PuttiBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences mPrefs = ALCUtils.getSharedPreference();
		// Check if we have to run the Parse location service or not
		if (mPrefs.getBoolean("run_location_service", false) && ALCSettings.QUALIFIES_FOR_PARSE) {
			// startService is called on every qualifying broadcast, and the service's
			// onStartCommand then either keeps it sticky or stops it.
			Intent service = new Intent(context, PuttiLocationService.class);
			context.startService(service);
		}
	}
}
