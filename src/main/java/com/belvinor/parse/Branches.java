package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * A pickup branch of the order settings. Parcelable and Jackson-mapped because it travels inside
 * MenuOrderSettings. The JSON keys of latitude and longitude are "lat" and "log", as in the
 * server's order settings. distance (metres) and distanceWithUnit (text such as "1.2 km") are
 * worked out on the device from the current location; distance is 0 until then.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Branches implements Parcelable {
	@JsonProperty("id")
	private String id;
	@JsonProperty("name")
	private String name;
	@JsonProperty("lat")
	private double latitude;
	@JsonProperty("log")
	private double longitude;
	@JsonProperty("distance")
	private double distance;
	@JsonProperty("distanceWithUnit")
	private String distanceWithUnit;

	public Branches() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	private Branches(Parcel in) {
		id = in.readString();
		name = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		distance = in.readDouble();
		distanceWithUnit = in.readString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getDistanceWithUnit() {
		return distanceWithUnit;
	}

	public void setDistanceWithUnit(String distanceWithUnit) {
		this.distanceWithUnit = distanceWithUnit;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must stay in step with the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeDouble(distance);
		dest.writeString(distanceWithUnit);
	}

	public static final Parcelable.Creator<Branches> CREATOR = new Parcelable.Creator<Branches>() {
		public Branches createFromParcel(Parcel in) {
			return new Branches(in);
		}

		public Branches[] newArray(int size) {
			return new Branches[size];
		}
	};
}
