/*
 * Carries one placed order with fourteen fields, built either by Jackson from the server's JSON
 * keys or from an Android Parcel. The private Parcel constructor and writeToParcel must handle the
 * same field types in the same sequence, and CREATOR exposes that constructor to the framework.
 * Parcels carry no field names, so any mismatch shifts every later read onto the wrong bytes.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * The placed order inside an OrderComplete answer (order_complete.php, my_orders_detail.php).
 * Times are Unix seconds; the screens multiply by 1000. Item count and total stay strings as
 * sent. Read by Jackson and passed to the confirmation screen inside OrderComplete's parcel.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class OrderInfo implements Parcelable {
	@JsonProperty("orderNumber")
	private String orderNumber;
	/**
	 * A primitive long, so a missing key in the JSON leaves 0 rather than null.
	 */
	@JsonProperty("orderDatetime")
	private long orderDatetime;
	@JsonProperty("status")
	private String status;
	@JsonProperty("itemCount")
	private String itemCount;
	@JsonProperty("currencyCode")
	private String currencyCode;
	@JsonProperty("totalPrice")
	private String totalPrice;
	@JsonProperty("paymentMethod")
	private String paymentMethod;
	@JsonProperty("comment")
	private String comment;
	/**
	 * "Shipping" or "Pick Up".
	 */
	@JsonProperty("deliveryType")
	private String deliveryType;
	/**
	 * The wanted pick-up time, or delivery time for shipping orders.
	 */
	@JsonProperty("pickupDateTime")
	private long pickupDateTime;
	@JsonProperty("shippingAddress")
	private String shippingAddress;
	@JsonProperty("branchName")
	private String branchName;
	@JsonProperty("branchAddress")
	private String branchAddress;
	/**
	 * URL of the order's QR code image.
	 */
	@JsonProperty("QRCode")
	private String qrcode;

	/**
	 * Jackson needs this public no-argument constructor to create the object before filling the
	 * annotated fields.
	 */
	public OrderInfo() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	private OrderInfo(Parcel in) {
		// readString gives back null for a string written as null, so unset string fields survive
		// the round trip.
		orderNumber = in.readString();
		// Must be readLong to match the writeLong of orderDatetime. A readString here would
		// consume the wrong bytes and misalign all thirteen later fields.
		orderDatetime = in.readLong();
		status = in.readString();
		itemCount = in.readString();
		currencyCode = in.readString();
		totalPrice = in.readString();
		paymentMethod = in.readString();
		comment = in.readString();
		deliveryType = in.readString();
		// The second long, matched to the writeLong of pickupDateTime. It sits between the
		// deliveryType and shippingAddress strings in both methods.
		pickupDateTime = in.readLong();
		shippingAddress = in.readString();
		branchName = in.readString();
		branchAddress = in.readString();
		// Last value read. A new field has to be added here and at the end of writeToParcel
		// together, with the same type on both sides.
		qrcode = in.readString();
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public long getOrderDatetime() {
		return orderDatetime;
	}

	public void setOrderDatetime(long orderDatetime) {
		this.orderDatetime = orderDatetime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getItemCount() {
		return itemCount;
	}

	public void setItemCount(String itemCount) {
		this.itemCount = itemCount;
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

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}

	public long getPickupDateTime() {
		return pickupDateTime;
	}

	public void setPickupDateTime(long pickupDateTime) {
		this.pickupDateTime = pickupDateTime;
	}

	public String getShippingAddress() {
		return shippingAddress;
	}

	public void setShippingAddress(String shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getBranchAddress() {
		return branchAddress;
	}

	public void setBranchAddress(String branchAddress) {
		this.branchAddress = branchAddress;
	}

	/**
	 * The JSON key "QRCode" is set by the annotation on the field, not by this getter's name.
	 */
	public String getQRCode() {
		return qrcode;
	}

	public void setQRCode(String qrcode) {
		this.qrcode = qrcode;
	}

	@Override
	public int describeContents() {
		// 0 because the parcel holds only strings and longs, with no file descriptors.
		return 0;
	}

	/**
	 * Write order must stay in step with the Parcel constructor; the two times are longs.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orderNumber);
		dest.writeLong(orderDatetime);
		dest.writeString(status);
		dest.writeString(itemCount);
		dest.writeString(currencyCode);
		dest.writeString(totalPrice);
		dest.writeString(paymentMethod);
		dest.writeString(comment);
		dest.writeString(deliveryType);
		dest.writeLong(pickupDateTime);
		dest.writeString(shippingAddress);
		dest.writeString(branchName);
		dest.writeString(branchAddress);
		dest.writeString(qrcode);
	}

	/**
	 * The Android framework looks up this public static field to rebuild an OrderInfo, for example
	 * when it is nested inside another parcel.
	 */
	public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {
		public OrderInfo createFromParcel(Parcel in) {
			return new OrderInfo(in);
		}

		// Lets the framework allocate a typed array. Its entries start as null until filled.
		public OrderInfo[] newArray(int size) {
			return new OrderInfo[size];
		}
	};
}
