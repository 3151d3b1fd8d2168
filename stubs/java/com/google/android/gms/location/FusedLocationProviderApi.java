/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services
 * location): hands on to Android's LocationManager. The last location is the newest last-known fix
 * of the enabled providers; updates come from one provider (network first for balanced power,
 * otherwise GPS first, then the passive provider), at the request's interval and displacement, and
 * no closer together than its fastest interval. Without the location permission there is no
 * position (as with no fix) and no updates.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderApi {

	private static final String TAG = "FusedLocationStandIn";

	private final Map<LocationListener, Relay> relays = new HashMap<LocationListener, Relay>();

	FusedLocationProviderApi() {
	}

	public Location getLastLocation(GoogleApiClient client) {
		LocationManager manager = locationManager(client);
		Location newest = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
		} catch (SecurityException e) {
			Log.w(TAG, "No location permission", e);
		}
		return newest;
	}

	/** A listener asked for again replaces its earlier request. */
	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		LocationManager manager = locationManager(client);
		removeLocationUpdates(client, listener);
		String provider = chooseProvider(manager, request.priority);
		Relay relay = new Relay(listener, request.fastestInterval);
		try {
			manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, relay,
					Looper.getMainLooper());
			relays.put(listener, relay);
		} catch (SecurityException e) {
			Log.w(TAG, "No location permission", e);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "No location provider " + provider, e);
		}
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		LocationManager manager = locationManager(client);
		Relay relay = relays.remove(listener);
		if (relay != null) {
			manager.removeUpdates(relay);
		}
	}

	/** As Google's API, calls need a connected client. */
	private static LocationManager locationManager(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	private static String chooseProvider(LocationManager manager, int priority) {
		String[] order = priority == LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
				? new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}
				: new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
		List<String> enabled = manager.getProviders(true);
		for (String provider : order) {
			if (enabled.contains(provider)) {
				return provider;
			}
		}
		return LocationManager.PASSIVE_PROVIDER;
	}

	/** Passes platform positions on, dropping those that come sooner than the fastest interval. */
	private static final class Relay implements android.location.LocationListener {

		private final LocationListener listener;
		private final long fastestInterval;
		private boolean delivered;
		private long lastDelivery;

		Relay(LocationListener listener, long fastestInterval) {
			this.listener = listener;
			this.fastestInterval = fastestInterval;
		}

		@Override
		public void onLocationChanged(Location location) {
			long now = SystemClock.elapsedRealtime();
			if (delivered && now - lastDelivery < fastestInterval) {
				return;
			}
			delivered = true;
			lastDelivery = now;
			listener.onLocationChanged(location);
		}
	}
}
