package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * The "shoppingCart" block of an e-commerce list answer: type "none" hides the cart button, type
 * "web" opens url. Read by Jackson and passed on as the "shopping_cart_info" extra.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ShoppingCart implements Parcelable {
	@JsonProperty("type")
	private String type;
	@JsonProperty("url")
	private String url;

	public ShoppingCart() {
	}

	private ShoppingCart(Parcel in) {
		type = in.readString();
		url = in.readString();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<ShoppingCart> CREATOR = new Parcelable.Creator<ShoppingCart>() {
		public ShoppingCart createFromParcel(Parcel in) {
			return new ShoppingCart(in);
		}

		public ShoppingCart[] newArray(int size) {
			return new ShoppingCart[size];
		}
	};
}
