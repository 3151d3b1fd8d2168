package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * One price choice of a product (for example a size) with its price. Travels inside a ProductItem,
 * so it is both Parcelable and Jackson-mapped (the shopping bag is cached and posted as JSON).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Price implements Parcelable {
	@JsonProperty("name")
	private String name;
	@JsonProperty("price")
	private double price;

	public Price() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	private Price(Parcel in) {
		name = in.readString();
		price = in.readDouble();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeDouble(price);
	}

	public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {
		public Price createFromParcel(Parcel in) {
			return new Price(in);
		}

		public Price[] newArray(int size) {
			return new Price[size];
		}
	};
}
