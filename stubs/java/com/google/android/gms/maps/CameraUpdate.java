/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services maps): a camera move,
 * made by CameraUpdateFactory and applied by the stand-in GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	/** Deepest zoom level of Google's maps. */
	private static final float MAX_ZOOM = 21f;

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	/**
	 * The camera after this move, on a map of the given size in density-independent pixels. A
	 * bounds move centres on the box and takes the deepest zoom at which the box, less the padding
	 * on each side, fits the map (256 dp show the whole world at zoom 0, in Mercator projection); on
	 * a map not yet laid out (size 0) it only centres.
	 */
	CameraPosition apply(CameraPosition current, float widthDp, float heightDp, float density) {
		if (bounds == null) {
			return CameraPosition.fromLatLngZoom(target, Math.min(zoom, MAX_ZOOM));
		}
		double south = bounds.southwest.latitude;
		double north = bounds.northeast.latitude;
		double west = bounds.southwest.longitude;
		double east = bounds.northeast.longitude;
		double ySouth = mercatorY(south);
		double yNorth = mercatorY(north);
		LatLng centre = new LatLng(Math.toDegrees(Math.atan(Math.sinh((ySouth + yNorth) / 2))),
				(west + east) / 2);
		float newZoom = current.zoom;
		float paddingDp = padding / density;
		float w = widthDp - 2 * paddingDp;
		float h = heightDp - 2 * paddingDp;
		if (w > 0 && h > 0) {
			double lngFraction = (east - west) / 360.0;
			double latFraction = (yNorth - ySouth) / (2 * Math.PI);
			double zoomX = lngFraction > 0 ? log2(w / (256 * lngFraction)) : MAX_ZOOM;
			double zoomY = latFraction > 0 ? log2(h / (256 * latFraction)) : MAX_ZOOM;
			newZoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
		}
		return CameraPosition.fromLatLngZoom(centre, newZoom);
	}

	private static double mercatorY(double latitude) {
		double clamped = Math.max(-85.05112878, Math.min(85.05112878, latitude));
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2));
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
