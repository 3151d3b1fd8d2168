package com.belvinor.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.belvinor.util.ALCUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;

/**
 * Started service that sends fused location updates to the "location" field of the current Parse
 * installation, and clears that field when it is destroyed.
 */
public class PuttiLocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private GoogleApiClient mLocationClient;
	private LocationRequest mLocationRequest;
	private boolean locationIsEmpty;

	@Override
	public IBinder onBind(Intent intent) { return null; }

	@Override
	public void onCreate() {
		ALCUtils.debugLog("LocationService", "onCreate()");
		super.onCreate();

		// Create a new Google API client (for Fused location Services)
		mLocationClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		mLocationClient.connect();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service. Without Play services the service
		// stops itself and is not restarted.
		int statusOFGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		/*
		 * If Google Play services is available
		 */
		if (ConnectionResult.SUCCESS == statusOFGooglePlayServices) {
			return START_STICKY;
		} else { // Google Play services was not available for some reason
			stopSelf();
			return START_NOT_STICKY;
		}
	}

	@Override
	public void onDestroy() {
		ALCUtils.debugLog("LocationService", "onDestroy()");
		// Location cleanup runs only on a connected client. If the client never connected, the stored
		// installation location is left as it was.
		if (mLocationClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
			mLocationClient.disconnect();
			mLocationClient = null;
			setParseLocationEmpty();
		} else {
			mLocationClient.disconnect();
		}
		super.onDestroy();
	}


	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		stopSelf();
	}

	@Override
	public void onConnected(Bundle arg0) {
		createLocationRequest();
		LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient,
				mLocationRequest, this);

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	/**
	 * Location request with balanced power accuracy.
	 * <p/>
	 * Update Time - Every 5 Minutes
	 */
	private void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		// Intervals are in milliseconds: 300000 is 5 minutes and 60000 is 1 minute. The
		// displacement below is in metres.
		mLocationRequest.setInterval(300000); // Update Time - Every 5 Minutes
		mLocationRequest.setFastestInterval(60000); // Fastest Update Time - 1 Minute
		mLocationRequest.setSmallestDisplacement(500); // Min displacement to receive updates.
	}

	@Override
	public void onLocationChanged(Location location) {
		// Cleared before saving, so the next destroy tries the removal even if this save fails.
		locationIsEmpty = false;
		ParseGeoPoint point = new ParseGeoPoint(location.getLatitude(), location.getLongitude());
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.put("location", point);
		try {
			// A blocking network save on the callback thread. Failures are only logged, so the
			// installation may keep an older point.
			installation.save();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}


	private void setParseLocationEmpty() {
		// Skips a redundant remove-and-save. The flag starts false, so the first destroy always
		// attempts the removal, and it is set only after a successful save.
		if (!locationIsEmpty) {
			ParseInstallation installation = ParseInstallation.getCurrentInstallation();
			installation.remove("location");
			try {
				installation.save();
				locationIsEmpty = true;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

}
