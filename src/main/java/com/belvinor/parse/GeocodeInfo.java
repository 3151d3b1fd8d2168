package com.belvinor.parse;

/**
 * First geocode result: status, formatted address and location. formattedAddress stays null when
 * the answer has no result, and callers check for that.
 */
public class GeocodeInfo {
	private String status;
	private String formattedAddress;
	private double lat;
	private double lng;

	public GeocodeInfo() {
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFormattedAddress() {
		return formattedAddress;
	}

	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
