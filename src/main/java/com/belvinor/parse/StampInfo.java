package com.belvinor.parse;

/**
 * The stamp card of one branch for this device. On a failed request only success=false is set and
 * every other field keeps its default.
 */
public class StampInfo {
	private String version;
	private String serverTime;
	private String branchId;
	private String restaurantId;
	private String userDeviceId;
	private String stampExpiryDate;
	/**
	 * "0" when the server accepted the request.
	 */
	private String error;
	private String stampCardID;
	/**
	 * Number of stamps the card holds; the parser falls back to 8.
	 */
	private int stampCardType;
	private String stampCardOffer;
	private int stampCollected;
	private boolean success;
	/**
	 * Set on the device when the last stamp of the card has been collected.
	 */
	private boolean isValidForOffer;

	public StampInfo() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public String getBranchId() {
		return branchId;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public String getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(String restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getUserDeviceId() {
		return userDeviceId;
	}

	public void setUserDeviceId(String userDeviceId) {
		this.userDeviceId = userDeviceId;
	}

	public String getStampExpiryDate() {
		return stampExpiryDate;
	}

	public void setStampExpiryDate(String stampExpiryDate) {
		this.stampExpiryDate = stampExpiryDate;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getStampCardID() {
		return stampCardID;
	}

	public void setStampCardID(String stampCardID) {
		this.stampCardID = stampCardID;
	}

	public int getStampCardType() {
		return stampCardType;
	}

	public void setStampCardType(int stampCardType) {
		this.stampCardType = stampCardType;
	}

	public String getStampCardOffer() {
		return stampCardOffer;
	}

	public void setStampCardOffer(String stampCardOffer) {
		this.stampCardOffer = stampCardOffer;
	}

	public int getStampCollected() {
		return stampCollected;
	}

	public void setStampCollected(int stampCollected) {
		this.stampCollected = stampCollected;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean getIsValidForOffer() {
		return isValidForOffer;
	}

	public void setIsValidForOffer(boolean isValidForOffer) {
		this.isValidForOffer = isValidForOffer;
	}
}
