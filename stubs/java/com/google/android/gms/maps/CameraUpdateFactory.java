/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Play services maps): makes
 * camera moves to a point at a zoom level, or onto a box of points.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom, null, 0);
	}

	/** padding: pixels kept free between the box and each edge of the map. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, 0, bounds, padding);
	}
}
