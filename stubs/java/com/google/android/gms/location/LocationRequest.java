/*
 * Stand-in for com.google.android.gms.location.LocationRequest (Google Play services location):
 * how often and how precisely positions are wanted; read by the stand-in FusedLocationProviderApi.
 */
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	int priority = PRIORITY_BALANCED_POWER_ACCURACY;
	/** Milliseconds. Google's default is one hour. */
	long interval = 3600000L;
	/** Milliseconds. Google's default is a sixth of the interval. */
	long fastestInterval = 600000L;
	/** Metres. */
	float smallestDisplacement;

	public LocationRequest() {
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		this.interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		this.fastestInterval = millis;
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		this.smallestDisplacement = meters;
		return this;
	}
}
