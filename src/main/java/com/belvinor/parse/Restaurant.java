/*
 * Holds one branch's contact details, coordinates and distance, and moves between Android
 * components as a Parcel. The private Parcel constructor reads ten values in the order
 * writeToParcel writes them, and CREATOR exposes that constructor to the framework. Distance is
 * kept twice, as a number and as a display string, and nothing here keeps the two in agreement.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One branch of the business on the Location tab. Parcelable, kept in the detail screen's saved
 * state.
 */
public class Restaurant implements Parcelable {
	private String branchName;
	private String address;
	private String email;
	private String hours;
	private String mobile;
	private String phone;
	/**
	 * NaN when the server sent no coordinate.
	 */
	private double latitude;
	/**
	 * Longitude follows latitude in both the read and the write. Since both are doubles, swapping
	 * one pair would raise no error and would silently swap the coordinates.
	 */
	private double longitude;
	/**
	 * Metres from the current location; 0 when no location is known.
	 */
	private double distance;
	/**
	 * Display text for the distance, set separately from the numeric distance field.
	 */
	private String distanceWithUnit;

	public Restaurant() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	private Restaurant(Parcel in) {
		branchName = in.readString();
		address = in.readString();
		email = in.readString();
		hours = in.readString();
		mobile = in.readString();
		phone = in.readString();
		// writeDouble and readDouble copy the value bit for bit, so a NaN latitude or longitude is
		// still NaN after restore.
		latitude = in.readDouble();
		longitude = in.readDouble();
		// A distance of 0, meaning no known location, comes back as 0, the same as a real zero.
		distance = in.readDouble();
		distanceWithUnit = in.readString();
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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
		// 0 because only strings and doubles are written, with no file descriptors.
		return 0;
	}

	/**
	 * Write order must stay in step with the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(branchName);
		dest.writeString(address);
		dest.writeString(email);
		dest.writeString(hours);
		dest.writeString(mobile);
		dest.writeString(phone);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeDouble(distance);
		dest.writeString(distanceWithUnit);
	}

	/**
	 * The Android framework finds this public static field by name when it restores a Restaurant,
	 * for example from saved state.
	 */
	public static final Parcelable.Creator<Restaurant> CREATOR = new Parcelable.Creator<Restaurant>() {
		public Restaurant createFromParcel(Parcel in) {
			return new Restaurant(in);
		}

		public Restaurant[] newArray(int size) {
			return new Restaurant[size];
		}
	};
}
