package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * One option of a product add-on (for example a topping) with its extra price. Travels inside the
 * add-ons of a ProductItem, so it is both Parcelable and Jackson-mapped (the shopping bag is
 * cached and posted as JSON). A price of 0 means the option costs nothing extra.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Options implements Parcelable {
	@JsonProperty("name")
	private String name;
	@JsonProperty("price")
	private double price;

	public Options() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	private Options(Parcel in) {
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

	public static final Parcelable.Creator<Options> CREATOR = new Parcelable.Creator<Options>() {
		public Options createFromParcel(Parcel in) {
			return new Options(in);
		}

		public Options[] newArray(int size) {
			return new Options[size];
		}
	};
}
