package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * One delivery choice of the order settings: the caption shown and the type code stored in the
 * shopping bag (for example delivery or pickup). Parcelable and Jackson-mapped because it travels
 * inside MenuOrderSettings. The JSON key of name is "caption", as in the server's order settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DeliveryType implements Parcelable {
	@JsonProperty("caption")
	private String name;
	@JsonProperty("type")
	private String type;

	public DeliveryType() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	private DeliveryType(Parcel in) {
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

	/**
	 * Write order must stay in step with the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(type);
	}

	public static final Parcelable.Creator<DeliveryType> CREATOR = new Parcelable.Creator<DeliveryType>() {
		public DeliveryType createFromParcel(Parcel in) {
			return new DeliveryType(in);
		}

		public DeliveryType[] newArray(int size) {
			return new DeliveryType[size];
		}
	};
}
