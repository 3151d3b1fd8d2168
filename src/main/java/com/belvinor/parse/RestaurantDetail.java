package com.belvinor.parse;

import java.util.ArrayList;

/**
 * The Location tab's branches and the unit their distances are shown in.
 */
public class RestaurantDetail {
	private String version;
	private String distanceUnit;
	private ArrayList<Restaurant> restaurantList = new ArrayList<Restaurant>();

	public RestaurantDetail() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDistanceUnit() {
		return distanceUnit;
	}

	public void setDistanceUnit(String distanceUnit) {
		this.distanceUnit = distanceUnit;
	}

	/**
	 * Returns the live list; the Location screen sorts it in place.
	 */
	public ArrayList<Restaurant> getRestaurantList() {
		return restaurantList;
	}

	public void setRestaurantList(ArrayList<Restaurant> restaurantList) {
		this.restaurantList = restaurantList;
	}
}
