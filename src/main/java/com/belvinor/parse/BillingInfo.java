package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * The customer's personal details of an order. Travels inside the ShoppingBag: as a nested
 * Parcelable between the order screens, and as JSON in the cached bag and in the bag posted to
 * pay_now.php (keys firstName, lastName, phone, email, address).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class BillingInfo implements Parcelable {
	@JsonProperty("firstName")
	private String firstName;
	@JsonProperty("lastName")
	private String lastName;
	@JsonProperty("phone")
	private String phone;
	@JsonProperty("email")
	private String email;
	@JsonProperty("address")
	private String address;

	public BillingInfo() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	private BillingInfo(Parcel in) {
		firstName = in.readString();
		lastName = in.readString();
		phone = in.readString();
		email = in.readString();
		address = in.readString();
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(phone);
		dest.writeString(email);
		dest.writeString(address);
	}

	public static final Parcelable.Creator<BillingInfo> CREATOR = new Parcelable.Creator<BillingInfo>() {
		public BillingInfo createFromParcel(Parcel in) {
			return new BillingInfo(in);
		}

		public BillingInfo[] newArray(int size) {
			return new BillingInfo[size];
		}
	};
}
