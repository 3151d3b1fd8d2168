/*
 * Stand-in for com.judopay.android.library.utils.LatLon (Judo Android SDK): a position in degrees.
 */
package com.judopay.android.library.utils;

public class LatLon {

	private final double latitude;
	private final double longitude;

	public LatLon(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
