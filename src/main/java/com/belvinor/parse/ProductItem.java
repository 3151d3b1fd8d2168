package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;

/**
 * One product in the shopping bag: the menu item, the chosen price, the chosen add-ons with their
 * options, the quantity and the subtotal. Quantity and subtotal are kept as strings ("2",
 * "12.50"). Travels between the order screens as a Parcelable and is cached and posted inside the
 * ShoppingBag as JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ProductItem implements Parcelable {
	@JsonProperty("productId")
	private String productId;
	@JsonProperty("productName")
	private String productName;
	@JsonProperty("quantity")
	private String quantity;
	@JsonProperty("subTotalPrice")
	private String subTotalPrice;
	@JsonProperty("selectedPrice")
	private Price selectedPrice;
	/**
	 * Created up front so addSelectedAddon and the Parcel constructor can add to it directly.
	 */
	@JsonProperty("selectedAddons")
	private ArrayList<Addon> selectedAddons = new ArrayList<Addon>();

	public ProductItem() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; readList appends into the empty list.
	 */
	private ProductItem(Parcel in) {
		productId = in.readString();
		productName = in.readString();
		quantity = in.readString();
		subTotalPrice = in.readString();
		selectedPrice = in.readParcelable(Price.class.getClassLoader());
		in.readList(selectedAddons, Addon.class.getClassLoader());
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getSubTotalPrice() {
		return subTotalPrice;
	}

	public void setSubTotalPrice(String subTotalPrice) {
		this.subTotalPrice = subTotalPrice;
	}

	public Price getSelectedPrice() {
		return selectedPrice;
	}

	public void setSelectedPrice(Price selectedPrice) {
		this.selectedPrice = selectedPrice;
	}

	/**
	 * Returns the live list: the options screen adds and removes add-ons through it.
	 */
	public ArrayList<Addon> getSelectedAddons() {
		return selectedAddons;
	}

	public void addSelectedAddon(Addon addon) {
		selectedAddons.add(addon);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * selectedPrice may be null (writeParcelable records it). writeList writes each add-on through
	 * Parcel.writeValue, so Addon must be Parcelable.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productId);
		dest.writeString(productName);
		dest.writeString(quantity);
		dest.writeString(subTotalPrice);
		dest.writeParcelable(selectedPrice, flags);
		dest.writeList(selectedAddons);
	}

	public static final Parcelable.Creator<ProductItem> CREATOR = new Parcelable.Creator<ProductItem>() {
		public ProductItem createFromParcel(Parcel in) {
			return new ProductItem(in);
		}

		public ProductItem[] newArray(int size) {
			return new ProductItem[size];
		}
	};
}
