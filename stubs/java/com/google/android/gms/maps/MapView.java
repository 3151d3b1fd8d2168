/*
 * Stand-in for com.google.android.gms.maps.MapView (Google Play services maps): a plain view that
 * holds a stand-in GoogleMap and draws no tiles. It keeps the camera across a saved instance state.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {

	private static final String STATE_KEY = "com.google.android.gms.maps.MapView";

	private final GoogleMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new GoogleMap();
	}

	/** Used by SupportMapFragment, which hands out its map before its view exists. */
	MapView(Context context, GoogleMap map) {
		super(context);
		this.map = map;
	}

	public GoogleMap getMap() {
		return map;
	}

	/** Restores the camera written by onSaveInstanceState. */
	public void onCreate(Bundle savedInstanceState) {
		Bundle state = savedInstanceState != null ? savedInstanceState.getBundle(STATE_KEY) : null;
		if (state != null) {
			state.setClassLoader(LatLng.class.getClassLoader());
			LatLng target = state.getParcelable("target");
			if (target != null) {
				map.restoreCamera(CameraPosition.fromLatLngZoom(target, state.getFloat("zoom")));
			}
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition camera = map.getCameraPosition();
		Bundle state = new Bundle();
		state.putParcelable("target", camera.target);
		state.putFloat("zoom", camera.zoom);
		outState.putBundle(STATE_KEY, state);
	}

	/** No tiles are loaded, so the lifecycle calls below have nothing to start or free. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		map.onViewSized(w, h, getResources().getDisplayMetrics().density);
	}
}
