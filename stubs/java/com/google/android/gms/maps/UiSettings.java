/*
 * Stand-in for com.google.android.gms.maps.UiSettings (Google Play services maps): the map's
 * controls. The stand-in map shows no controls; it keeps the setting given.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
