/*
 * Holds one promotion's text, image, date and redeem fields as strings and lets Android pass it
 * between components as a Parcel. writeToParcel and the private Parcel constructor carry the
 * twelve string fields in one fixed order, and CREATOR is the entry point Android uses to rebuild
 * an instance. The no-argument constructor and the field initialisers start the redeem and date
 * fields as empty strings instead of null. getPromoRedeemDateTimestamp reads the redeem date as a
 * number, so it relies on that field holding digits.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

public class PromotionInfo implements Parcelable {

	/**
	 * Android looks up this static CREATOR field by name to unparcel the class, so it must stay
	 * public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<PromotionInfo> CREATOR = new Parcelable.Creator<PromotionInfo>() {
		public PromotionInfo createFromParcel(Parcel in) {
			return new PromotionInfo(in);
		}

		public PromotionInfo[] newArray(int size) {
			return new PromotionInfo[size];
		}
	};
	private String promotionImage;
	private String promotionImage2x;
	private String promotionOffer;
	private String promotionDescription;
	private String promotionExpiryDate;
	private String promotionID;

	/**
	 * Starts as "" so getPromoRedeemDate returns an empty string rather than null on a fresh
	 * object; the Parcel constructor overwrites it with whatever was written.
	 */
	private String promoRedeemDate = "";

	private String promoImageDate = "";

	private String promoShareUrl;

	private String promoRedeemStatus;

	private String promoShareToRedeemDate;

	private String promoRedeemType;

	/**
	 * Reads the twelve strings in exactly the order writeToParcel writes them; swapping any two
	 * reads would silently put each value into the wrong field, since all of them are strings.
	 */
	private PromotionInfo(Parcel in) {
		promotionImage = in.readString();
		promotionImage2x = in.readString();
		promotionOffer = in.readString();
		promotionDescription = in.readString();
		promotionExpiryDate = in.readString();
		promotionID = in.readString();
		promoRedeemDate = in.readString();
		promoImageDate = in.readString();
		promoRedeemStatus = in.readString();
		promoShareToRedeemDate = in.readString();
		promoShareUrl = in.readString();
		promoRedeemType = in.readString();

	}

	public String getPromoShareUrl() {
		return promoShareUrl;
	}

	public void setPromoShareUrl(String promoShareUrl) {
		this.promoShareUrl = promoShareUrl;
	}

	public String getPromoShareToRedeemDate() {
		return promoShareToRedeemDate;
	}

	public void setPromoShareToRedeemDate(String promoShareToRedeemDate) {
		this.promoShareToRedeemDate = promoShareToRedeemDate;
	}

	/**
	 * Long.parseLong throws NumberFormatException on the default "" and on any non-numeric text,
	 * so callers must check getPromoRedeemDate first; for example "1500" gives 1500L.
	 */
	public Long getPromoRedeemDateTimestamp() {

		return Long.parseLong(promoRedeemDate);
	}

	public String getPromoRedeemDate() {

		return promoRedeemDate;
	}

	public void setPromoRedeemDate(String promoRedeemDate) {
		this.promoRedeemDate = promoRedeemDate;
	}

	/**
	 * Sets four of the fields to "" so their getters return empty strings, while image, offer,
	 * description, expiry, ID, share URL and redeem type stay null until they are set.
	 */
	public PromotionInfo() {
		promoRedeemDate = "";
		promoImageDate = "";
		promoRedeemStatus = "";
		promoShareToRedeemDate = "";
	}

	public String getPromotionImage() {
		return promotionImage;
	}

	public void setPromotionImage(String promotionImage) {
		this.promotionImage = promotionImage;
	}

	public String getPromotionImage2x() {
		return promotionImage2x;
	}

	public void setPromotionImage2x(String promotionImage2x) {
		this.promotionImage2x = promotionImage2x;
	}

	public String getPromotionOffer() {
		return promotionOffer;
	}

	public void setPromotionOffer(String promotionOffer) {
		this.promotionOffer = promotionOffer;
	}

	public String getPromotionExpiryDate() {
		return promotionExpiryDate;
	}

	public void setPromotionExpiryDate(String promotionExpiryDate) {
		this.promotionExpiryDate = promotionExpiryDate;
	}

	public String getPromotionID() {
		return promotionID;
	}

	public void setPromotionID(String promotionID) {
		this.promotionID = promotionID;
	}

	public String getPromotionDescription() {
		return promotionDescription;
	}

	public void setPromotionDescription(String promotionDescription) {
		this.promotionDescription = promotionDescription;
	}

	public String getPromoImageDate() {
		return promoImageDate;
	}

	public void setPromoImageDate(String promoImageDate) {
		this.promoImageDate = promoImageDate;
	}

	public String getPromoRedeemStatus() {
		return promoRedeemStatus;
	}

	public void setPromoRedeemStatus(String promoRedeemStatus) {
		this.promoRedeemStatus = promoRedeemStatus;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getPromoRedeemType() {
		return promoRedeemType;
	}

	public void setPromoRedeemType(String promoRedeemType) {
		this.promoRedeemType = promoRedeemType;
	}

	/**
	 * The write order must match the Parcel constructor field by field: six promotion strings,
	 * then redeem date, image date, redeem status, share-to-redeem date, share URL and redeem
	 * type.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(promotionImage);
		dest.writeString(promotionImage2x);
		dest.writeString(promotionOffer);
		dest.writeString(promotionDescription);
		dest.writeString(promotionExpiryDate);
		dest.writeString(promotionID);
		dest.writeString(promoRedeemDate);
		dest.writeString(promoImageDate);
		dest.writeString(promoRedeemStatus);
		dest.writeString(promoShareToRedeemDate);
		dest.writeString(promoShareUrl);
		dest.writeString(promoRedeemType);

	}

}
