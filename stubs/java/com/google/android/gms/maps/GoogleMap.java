/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps): a map that keeps
 * the markers, camera and settings the code gives it and draws no tiles. As Google's map, it tells
 * the camera-change listener (on the main thread, after the call) once its view is first laid out
 * and after each camera move. Markers and the my-location button are never drawn, so their click
 * listeners are kept but never called.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Google's maps start over (0, 0) at zoom level 2. */
	private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);
	private float widthDp;
	private float heightDp;
	private float density = 1f;
	private boolean laidOut;
	private boolean cameraChangePending;
	private boolean myLocationEnabled;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/** Stand-in only (Google's map has no such call): the markers on the map, for tests. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera, widthDp, heightDp, density);
		postCameraChange();
	}

	/** As moveCamera: the stand-in does not animate. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		onMyLocationButtonClickListener = listener;
	}

	/** Called by the MapView showing this map when its size is known (pixels). */
	void onViewSized(int widthPx, int heightPx, float displayDensity) {
		density = displayDensity > 0 ? displayDensity : 1f;
		widthDp = widthPx / density;
		heightDp = heightPx / density;
		if (!laidOut && widthPx > 0 && heightPx > 0) {
			laidOut = true;
			postCameraChange();
		}
	}

	/** Camera restored by the MapView from its saved state. */
	void restoreCamera(CameraPosition position) {
		camera = position;
	}

	/**
	 * Tells the listener set at that time, once per burst of moves, so a listener that moves the
	 * camera and then removes itself is not called again.
	 */
	private void postCameraChange() {
		if (cameraChangePending) {
			return;
		}
		cameraChangePending = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				cameraChangePending = false;
				OnCameraChangeListener listener = onCameraChangeListener;
				if (listener != null) {
					listener.onCameraChange(camera);
				}
			}
		});
	}
}
