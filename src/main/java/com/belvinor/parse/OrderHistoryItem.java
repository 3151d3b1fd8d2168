/*
 * Holds one order-history row as a plain bean. Jackson builds it through the no-argument
 * constructor and fills the fields by their @JsonProperty keys, skipping unknown keys. Keys absent
 * from the JSON leave their defaults: null for the strings and 0 for orderDatetime.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * One row of the order history (my_orders.php "items"). The order time is Unix seconds; the
 * caption is the short text of the order's items. Read by Jackson only.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class OrderHistoryItem {
	@JsonProperty("orderNumber")
	private String orderNumber;
	/**
	 * A primitive long, so a missing key leaves 0 rather than null, and NON_NULL serialization
	 * always writes it.
	 */
	@JsonProperty("orderDatetime")
	private long orderDatetime;
	@JsonProperty("status")
	private String status;
	@JsonProperty("caption")
	private String caption;
	@JsonProperty("currencyCode")
	private String currencyCode;
	@JsonProperty("currencySymbol")
	private String currencySymbol;
	/**
	 * Kept as the string received, so no parsing or rounding happens here. Joining it with the
	 * currency code or symbol is left to the reader of this object.
	 */
	@JsonProperty("totalPrice")
	private String totalPrice;

	/**
	 * Jackson needs this public no-argument constructor to create the object before it sets any
	 * field.
	 */
	public OrderHistoryItem() {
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

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
}
