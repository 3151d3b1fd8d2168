/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps): a marker kept
 * by the stand-in GoogleMap, with the options it was added with. Nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions options;
	private boolean infoWindowShown;

	/** Made by GoogleMap.addMarker. */
	public Marker(MarkerOptions options) {
		this.options = options;
	}

	/** Marks the info window as open (the stand-in draws no window). */
	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}
}
