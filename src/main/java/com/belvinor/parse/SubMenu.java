/*
 * Holds one menu entry (text, prices, image and media URLs, several flags, a location and a phone)
 * and implements MultiTierMenu. It can be copied two ways: through Java serialization and through
 * an Android Parcel. writeToParcel and the private Parcel constructor carry all twenty-four fields
 * in one fixed order, and CREATOR is how Android rebuilds an instance from a Parcel. Field
 * initialisers make a new entry visible and not from a QR scan, with originalImageURL and
 * description empty rather than null.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SubMenu implements MultiTierMenu,Serializable,Parcelable {

	/**
	 * Java serialization checks this ID when it reads an object back; data written with a
	 * different ID fails to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String menuID;
	private String title;
	private String categoryTitle;
	private String price;
	private String specialPrice;
	private String synopsis;
	private String thumbnailImageURL;
	private String imageDate;
	private String updatedDate;
	private String shareURL;
	private String mediaURL;
	/**
	 * Defaults to true, so a newly made entry counts as visible until setVisibleMenu or
	 * setIsVisibleMenu sets it to false.
	 */
	private boolean isVisibleMenu = true;
	private boolean inStock;
	private boolean usingCart;
	private boolean isFromQRSCan= false;
	private boolean isValidParse = false;
	/**
	 * Starts as "" rather than null, as does description, so a fresh entry returns empty strings
	 * from their getters.
	 */
	private String originalImageURL="";
	private String subMenuType;
	private String description = "";
	private String address;
	private String distanceWithUnit;
	/**
	 * Latitude and longitude are primitives and default to 0.0 when they were never set, so a
	 * missing location and a real (0, 0) position look the same.
	 */
	private double latitude;
	private double longitude;
	private String phone;

	/**
	 * Leaves every field at its initialiser value; setters fill in the rest.
	 */
	public SubMenu() {
	}


	public String getSubMenuType() {
		return subMenuType;
	}

	public void setSubMenuType(String subMenuType) {
		this.subMenuType = subMenuType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isValidParse() {
		return isValidParse;
	}

	public void setValidParse(boolean isValidParse) {
		this.isValidParse = isValidParse;
	}

	/**
	 * Writes the same field as setIsVisibleMenu, so either setter changes what getIsVisibleMenu
	 * returns.
	 */
	public void setVisibleMenu(boolean isVisibleMenu) {
		this.isVisibleMenu = isVisibleMenu;
	}

	public boolean isUsingCart() {
		return usingCart;
	}

	public void setUsingCart(boolean usingCart) {
		this.usingCart = usingCart;
	}

	public boolean isInStock() {
		return inStock;
	}

	public void setInStock(boolean inStock) {
		this.inStock = inStock;
	}

	/**
	 * Named with the "getIs" prefix instead of "is", unlike the other boolean getters in this
	 * class, so callers must use this exact name.
	 */
	public boolean getIsVisibleMenu() {
		return isVisibleMenu;
	}

	public void setIsVisibleMenu(boolean isVisibleMenu) {
		this.isVisibleMenu = isVisibleMenu;
	}

	public String getShareURL() {
		return shareURL;
	}

	public void setShareURL(String shareURL) {
		this.shareURL = shareURL;
	}

	public String getMediaURL() {
		return mediaURL;
	}

	public void setMediaURL(String mediaURL) {
		this.mediaURL = mediaURL;
	}

	public String getCategoryTitle() {
		return categoryTitle;
	}

	public void setCategoryTitle(String categoryTitle) {
		this.categoryTitle = categoryTitle;
	}

	public String getMenuID() {
		return menuID;
	}

	public void setMenuID(String menuID) {
		this.menuID = menuID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSpecialPrice() {
		return specialPrice;
	}

	public void setSpecialPrice(String specialPrice) {
		this.specialPrice = specialPrice;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getThumbnailImageURL() {
		return thumbnailImageURL;
	}

	public void setThumbnailImageURL(String thumbnailImageURL) {
		this.thumbnailImageURL = thumbnailImageURL;
	}

	public String getImageDate() {
		return imageDate;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	public boolean isFromQRSCan() {
		return isFromQRSCan;
	}

	public void setFromQRSCan(boolean isFromQRSCan) {
		this.isFromQRSCan = isFromQRSCan;
	}
	
	public String getOriginalImageURL() {
		return originalImageURL;
	}

	public void setOriginalImageURL(String originalImageURL) {
		this.originalImageURL = originalImageURL;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDistanceWithUnit() {
		return distanceWithUnit;
	}

	public void setDistanceWithUnit(String distanceWithUnit) {
		this.distanceWithUnit = distanceWithUnit;
	}

	/**
	 * Must read in exactly the order writeToParcel writes: eleven strings, five flag bytes, four
	 * strings, two doubles, then two strings. A change on one side only shifts every later field.
	 */
	private SubMenu(Parcel in) {
        menuID = in.readString();
        title = in.readString();
		categoryTitle = in.readString();
		price = in.readString();
		specialPrice = in.readString();
		synopsis = in.readString();
		thumbnailImageURL = in.readString();
		imageDate = in.readString();
		updatedDate = in.readString();
		shareURL = in.readString();
		mediaURL = in.readString();
		// Each flag is stored as one byte, where 1 is true and any other value is false, matching
		// the 1 or 0 that writeToParcel writes.
		isVisibleMenu = in.readByte()==1;
		inStock = in.readByte()==1;
		usingCart = in.readByte()==1;
		isFromQRSCan = in.readByte()==1;
		isValidParse = in.readByte()==1;
		originalImageURL = in.readString();
		description = in.readString();
		address = in.readString();
		distanceWithUnit = in.readString();
		// The two doubles sit between the distance string and the phone, the same place
		// writeToParcel puts them.
		latitude = in.readDouble();
		longitude = in.readDouble();
		phone = in.readString();
		subMenuType = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(menuID);
		dest.writeString(title);
		dest.writeString(categoryTitle);
		dest.writeString(price);
		dest.writeString(specialPrice);
		dest.writeString(synopsis);
		dest.writeString(thumbnailImageURL);
		dest.writeString(imageDate);
		dest.writeString(updatedDate);
		dest.writeString(shareURL);
		dest.writeString(mediaURL);
		// A boolean is written as one byte, 1 for true and 0 for false, which the constructor
		// reads back with readByte()==1.
		dest.writeByte((byte) (isVisibleMenu ? 1 : 0));
		dest.writeByte((byte)(inStock ? 1 : 0));
		dest.writeByte((byte)(usingCart ? 1 : 0));
		dest.writeByte((byte)(isFromQRSCan ? 1 : 0));
		dest.writeByte((byte)(isValidParse ? 1 : 0));
		dest.writeString(originalImageURL);
		dest.writeString(description);
		dest.writeString(address);
		dest.writeString(distanceWithUnit);
		// Latitude must be written before longitude, because the constructor reads the two doubles
		// in that order and nothing in the Parcel says which is which.
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(phone);
		// subMenuType is written last, so the constructor must also read it last.
		dest.writeString(subMenuType);
	}

	/**
	 * Android looks up this public static CREATOR by name to unparcel SubMenu, and newArray builds
	 * typed arrays when a Parcel carries several entries.
	 */
	public static final Parcelable.Creator<SubMenu> CREATOR = new Parcelable.Creator<SubMenu>() {
		public SubMenu createFromParcel(Parcel in) {
			return new SubMenu(in);
		}

		public SubMenu[] newArray(int size) {
			return new SubMenu[size];
		}
	};
}
