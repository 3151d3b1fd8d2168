/*
 * Holds one promotions response for a restaurant: its ID, a version string, the server time and
 * the list of PromotionInfo entries, all exposed through plain getters and setters.
 */
package com.belvinor.parse;

import java.util.ArrayList;

public class Promotions {
	private String restaurantId;
	private String version;
	private String serverTime;
	/**
	 * Nothing initialises this list, so getPromotionInfoList returns null until
	 * setPromotionInfoList is called.
	 */
	private ArrayList<PromotionInfo> promotionInfoList;

	public String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public String getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(String restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<PromotionInfo> getPromotionInfoList() {
		return promotionInfoList;
	}

	public void setPromotionInfoList(ArrayList<PromotionInfo> promotionInfoList) {
		this.promotionInfoList = promotionInfoList;
	}

}
