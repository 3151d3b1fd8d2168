/*
 * Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Play services maps): the
 * smallest box holding the points given to its Builder.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	private LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {

		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.POSITIVE_INFINITY;
		private double east = Double.NEGATIVE_INFINITY;

		public Builder() {
		}

		/** Widens the box to hold the point (the stand-in does not wrap across 180 degrees). */
		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		/** As Google's class: a box needs at least one point. */
		public LatLngBounds build() {
			if (south > north) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
