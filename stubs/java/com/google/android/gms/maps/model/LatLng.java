/*
 * Stand-in for com.google.android.gms.maps.model.LatLng (Google Play services maps): a point given
 * in degrees, which can travel in an Intent.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLng implements Parcelable {

	public final double latitude;
	public final double longitude;

	/**
	 * As Google's class: the latitude is clamped to [-90, 90] and the longitude is wrapped into
	 * [-180, 180).
	 */
	public LatLng(double latitude, double longitude) {
		if (-180.0 <= longitude && longitude < 180.0) {
			this.longitude = longitude;
		} else {
			this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		}
		this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
		@Override
		public LatLng createFromParcel(Parcel source) {
			return new LatLng(source.readDouble(), source.readDouble());
		}

		@Override
		public LatLng[] newArray(int size) {
			return new LatLng[size];
		}
	};
}
