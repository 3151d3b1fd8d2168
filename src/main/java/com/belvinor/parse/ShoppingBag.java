/*
 * Holds a shopping order (delivery type, currency, prices, comment, branch, payment method,
 * billing, shipping, pickup details and product items) that Jackson can write as JSON and Android
 * can pass as a Parcel. Prices are kept as strings, and the item list starts empty and grows
 * through addProductItem. writeToParcel writes seven strings, three nested Parcelables and then
 * the item list, and the Parcel constructor reads them back in that same order, with each nested
 * object rebuilt by its own class loader.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaves null fields out of the JSON, so unset billing, shipping or pickup details are omitted
 * instead of written as null.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ShoppingBag implements Parcelable {
	private String deliveryType;
	private String currencyCode;
	private String totalPrice;
	private String comment;
	private String selectedBranch;
	private String selectedPaymentMethod;
	private String subTotalPrice;
	private BillingInfo billingInfo;
	private ShippingInfo shippingInfo;
	private PickupInfo pickupInfo;
	/**
	 * Created up front so addProductItem never meets a null list and so readList in the Parcel
	 * constructor has a list to fill.
	 */
	private List<ProductItem> items = new ArrayList<ProductItem>();

	public ShoppingBag(){
		
	}

	/**
	 * The reads must follow writeToParcel's order: seven strings, then billing, shipping and
	 * pickup, then the items.
	 */
	public ShoppingBag(Parcel in) {
		deliveryType = in.readString();
		currencyCode = in.readString();
		totalPrice = in.readString();
		comment = in.readString();
		selectedBranch = in.readString();
		selectedPaymentMethod = in.readString();
		subTotalPrice = in.readString();
		billingInfo = in.readParcelable(BillingInfo.class.getClassLoader());
		shippingInfo = in.readParcelable(ShippingInfo.class.getClassLoader());
		pickupInfo = in.readParcelable(PickupInfo.class.getClassLoader());
		// readList appends to the list it is given, so the items land in the list created by the
		// field initialiser; if there were none, the list stays empty.
		in.readList(items, ProductItem .class.getClassLoader());

	}

	public PickupInfo getPickupInfo() {
		return pickupInfo;
	}

	public void setPickupInfo(PickupInfo pickupInfo) {
		this.pickupInfo = pickupInfo;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getSelectedBranch() {
		return selectedBranch;
	}

	public void setSelectedBranch(String selectedBranch) {
		this.selectedBranch = selectedBranch;
	}

	public String getSelectedPaymentMethod() {
		return selectedPaymentMethod;
	}

	public void setSelectedPaymentMethod(String selectedPaymentMethod) {
		this.selectedPaymentMethod = selectedPaymentMethod;
	}

	public String getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}

	/**
	 * Returns the live list, so callers that add to or clear it change this bag directly.
	 */
	public List<ProductItem> getItems() {
		return items;
	}

	public void addProductItem(ProductItem productItem) {
		items.add(productItem);
	}

	public BillingInfo getBillingInfo() {
		return billingInfo;
	}

	public void setBillingInfo(BillingInfo billingInfo) {
		this.billingInfo = billingInfo;
	}

	public ShippingInfo getShippingInfo() {
		return shippingInfo;
	}

	public void setShippingInfo(ShippingInfo shippingInfo) {
		this.shippingInfo = shippingInfo;
	}

	public String getSubTotalPrice() {
		return subTotalPrice;
	}

	public void setSubTotalPrice(String subTotalPrice) {
		this.subTotalPrice = subTotalPrice;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deliveryType);
		dest.writeString(currencyCode);
		dest.writeString(totalPrice);
		dest.writeString(comment);
		dest.writeString(selectedBranch);
		dest.writeString(selectedPaymentMethod);
		dest.writeString(subTotalPrice);
		// Any of the three nested objects may be null; writeParcelable marks that in the Parcel
		// and readParcelable then returns null.
		dest.writeParcelable(billingInfo, flags);
		dest.writeParcelable(shippingInfo, flags);
		dest.writeParcelable(pickupInfo, flags);
		// writeList writes each item with its type so that readList can rebuild it; the items' own
		// Parcel format lives in ProductItem.
		dest.writeList(items);

	}

	public static final Parcelable.Creator<ShoppingBag> CREATOR = new Parcelable.Creator<ShoppingBag>() {
		public ShoppingBag createFromParcel(Parcel in) {
			return new ShoppingBag(in);
		}

		public ShoppingBag[] newArray(int size) {
			return new ShoppingBag[size];
		}
	};

}
