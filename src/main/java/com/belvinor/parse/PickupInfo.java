package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * The time the customer wants the order (pick-up time, or delivery time for shipping), as the
 * timestamp string the delivery screen builds. Part of the ShoppingBag: Parcelable and
 * Jackson-mapped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PickupInfo implements Parcelable {
	@JsonProperty("time")
	private String time;

	public PickupInfo() {
	}

	private PickupInfo(Parcel in) {
		time = in.readString();
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(time);
	}

	public static final Parcelable.Creator<PickupInfo> CREATOR = new Parcelable.Creator<PickupInfo>() {
		public PickupInfo createFromParcel(Parcel in) {
			return new PickupInfo(in);
		}

		public PickupInfo[] newArray(int size) {
			return new PickupInfo[size];
		}
	};
}
