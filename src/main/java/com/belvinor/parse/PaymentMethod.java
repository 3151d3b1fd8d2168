package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * One payment method the business accepts: the caption shown to the user and its type (cash,
 * paypal, judo, dps, web...). Travels inside MenuOrderSettings, so it is Parcelable, and is
 * Jackson-mapped with the server's keys because the settings are cached as JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PaymentMethod implements Parcelable {
	@JsonProperty("caption")
	private String name;
	@JsonProperty("type")
	private String type;

	public PaymentMethod() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	private PaymentMethod(Parcel in) {
		name = in.readString();
		type = in.readString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(type);
	}

	public static final Parcelable.Creator<PaymentMethod> CREATOR = new Parcelable.Creator<PaymentMethod>() {
		public PaymentMethod createFromParcel(Parcel in) {
			return new PaymentMethod(in);
		}

		public PaymentMethod[] newArray(int size) {
			return new PaymentMethod[size];
		}
	};
}
