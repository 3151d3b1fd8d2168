/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Play services maps): a plain
 * fragment whose view is a stand-in MapView; getMap hands over its GoogleMap.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new MapView(inflater.getContext(), map);
	}

	public GoogleMap getMap() {
		return map;
	}
}
