/*
 * Responds to a broadcast by checking whether the GPS or network location provider is enabled.
 * Only when the run_location_service preference is true does it start PuttiLocationService if
 * either provider is on, or stop it if both are off.
 */
package com.belvinor.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.belvinor.service.PuttiLocationService;
import com.belvinor.util.ALCUtils;

public class LocationProviderChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean anyProviderEnabled = false;
		LocationManager locationManager = (LocationManager)
				context.getSystemService(Context.LOCATION_SERVICE);
		// OR-ing the two checks means one enabled provider is enough to keep the service running.
		anyProviderEnabled |= locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		anyProviderEnabled |= locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (ALCUtils.getSharedPreference().getBoolean("run_location_service", false)) {
			if (anyProviderEnabled) {
				Intent serviceIntent = new Intent(context, PuttiLocationService.class);
				context.startService(serviceIntent);
			} else {
				Intent serviceIntent = new Intent(context, PuttiLocationService.class);
				context.stopService(serviceIntent);
			}
		}
	}
}
