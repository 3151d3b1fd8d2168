package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * The "server_maintenance" block of the ordering and e-commerce answers: status true means the
 * server is under maintenance and message says so. Filled by hand in the parser or by Jackson,
 * and carried in OrderComplete's and PayNowResponse's parcels.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ServerMaintainance implements Parcelable {
	@JsonProperty("status")
	private boolean status;
	@JsonProperty("message")
	private String message;

	public ServerMaintainance() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; only 1 reads back as true.
	 */
	private ServerMaintainance(Parcel in) {
		status = in.readByte() == 1;
		message = in.readString();
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (status ? 1 : 0));
		dest.writeString(message);
	}

	public static final Parcelable.Creator<ServerMaintainance> CREATOR = new Parcelable.Creator<ServerMaintainance>() {
		public ServerMaintainance createFromParcel(Parcel in) {
			return new ServerMaintainance(in);
		}

		public ServerMaintainance[] newArray(int size) {
			return new ServerMaintainance[size];
		}
	};
}
