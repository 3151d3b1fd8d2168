/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps): the
 * picture a marker is given. The stand-in map draws nothing, so it only keeps what it was made from.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}
}
