package com.belvinor.gps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import java.text.DecimalFormat;

/**
 * Holds the best fix in a static field, so every instance and the static helpers share one
 * location.
 */
public class CurrentLocationManager {
	private Context mContext;
	/**
	 * Static so disableLocationAlert can dismiss the dialog without an instance.
	 */
	private static AlertDialog mAlertDialog;
	private MyLocationListener mMyLocationListener;
	private LocationManager mLocationManager;
	private LocationListener mLocationListener;
	private static Location bestLocation = null;
	/**
	 * 120000 ms, the window within which fixes are compared by accuracy rather than age.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	public CurrentLocationManager() {
	}

	public CurrentLocationManager(Context context, MyLocationListener myLocListener) {
		mContext = context;
		mMyLocationListener = myLocListener;
		initLocationManager();
	}

	/**
	 * Must run before start or stop, which both use mLocationManager and mLocationListener.
	 */
	public void initLocationManager() {
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				// Weighs the last known network fix against the delivered one and keeps whichever
				// isBetterLocation prefers.
				setBestLocation(mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER), location);
				if (mMyLocationListener != null) {
					mMyLocationListener.onLocationUpdateComplete();
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
	}

	public void checkIsLocationProviderEnabled() {
		// Only the network provider is checked, matching the provider requested in
		// startLocationUpdates.
		if (!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(
					"Your GPS providers is disabled, Go to the GPS settings in order to activate it.")
					.setCancelable(false)
					.setPositiveButton("GPS Settings", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							mContext.startActivity(
									new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
			mAlertDialog = builder.create();
			mAlertDialog.show();
		}
	}

	public void startLocationUpdates() {
		checkIsLocationProviderEnabled();
		// Zero time and zero distance ask for every update the provider produces.
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
				mLocationListener);
	}

	public void stopLocationUpdates() {
		mLocationManager.removeUpdates(mLocationListener);
	}

	public static Location getBestLocation() {
		return bestLocation;
	}

	public void setBestLocation(Location newLoc, Location currtLoc) {
		if (isBetterLocation(newLoc, currtLoc)) {
			bestLocation = newLoc;
		} else {
			bestLocation = currtLoc;
		}
	}

	/**
	 * Determines whether one Location reading is better than the current
	 * Location fix
	 * 
	 * @param location
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new
	 *            one
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		boolean isBetter = false;

		// Returns before the time comparison, which would dereference a null new reading.
		if (location == null && currentBestLocation != null) {
			// No new reading to compare, keep the current fix
			return false;
		}

		if (currentBestLocation == null) {
			isBetter = true;
		} else {

			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();

			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;

			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location,
			// use the new location because the user has likely moved
			if (isSignificantlyNewer) {
				isBetter = true;
			}
			// If the new location is more than two minutes older, it must be
			// worse
			else if (isSignificantlyOlder) {
				isBetter = false;
			} else {

				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy()
						- currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(),
						currentBestLocation.getProvider());

				// Within two minutes, a more accurate fix always wins. Otherwise a newer fix wins
				// if it is no less accurate, or if it is at most 200 m worse and from the same
				// provider.
				if (isMoreAccurate) {
					isBetter = true;
				} else if (isNewer && !isLessAccurate) {
					isBetter = true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					isBetter = true;
				}
			}
		}
		return isBetter;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	public static void disableLocationAlert() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
	}

	/**
	 * Returns 0 when no fix is stored yet, the same value as a zero distance.
	 */
	public static double getDistanceInMeters(double latitude, double longitude) {
		double distanceInMeters = 0;
		Location restLoc = new Location("");
		restLoc.setLatitude(latitude);
		restLoc.setLongitude(longitude);
		if (CurrentLocationManager.getBestLocation() != null) {
			distanceInMeters = CurrentLocationManager.getBestLocation().distanceTo(restLoc);
		}
		return distanceInMeters;
	}

	/**
	 * Km yields "" for zero or negative distances and "1000+ Km" from 1,000,000 m up, so 1500 m
	 * gives "1.5 Km". Mi has no zero check, so 10000 m gives "6.21 mi". Any other unit yields "".
	 */
	public static String getDistance(double distInMeters, String unit) {
		String dist = "";
		double distanceInMetres = distInMeters;
		if (unit.equalsIgnoreCase("Km")) {
			if (0 < distanceInMetres && distanceInMetres < 1000000) {
				dist = roundOf2Decimal(distanceInMetres / 1000) + " Km";
			} else if (distanceInMetres > 0) {
				dist = "1000+ Km";
			} else {
				dist = "";
			}
		} else if (unit.equalsIgnoreCase("Mi")) {
			double distanceInMiles = distanceInMetres * 0.000621371;
			if (distanceInMiles >= 1000) {
				dist = "1000+ mi";
			} else {
				dist = roundOf2Decimal(distanceInMiles) + " mi";
			}
		}
		return dist;
	}

	/**
	 * Uses the default-locale DecimalFormat, so the separators follow the device locale.
	 */
	private static String roundOf2Decimal(double dist) {
		DecimalFormat formatedDist = new DecimalFormat();
		formatedDist.setMaximumFractionDigits(2);
		return formatedDist.format(dist);
	}
}
