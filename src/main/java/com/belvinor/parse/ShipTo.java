/*
 * Holds the delivery address, contact and map point of a shipping order, and moves it in two ways.
 * Jackson maps it to and from JSON by the annotated keys, ignores unknown keys, and leaves null
 * fields out when writing. Android's Parcel writes and reads it field by field, in one fixed order
 * shared by writeToParcel and the private constructor.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Delivery address and contact of a shipping order, with the point picked on the map (la, lo;
 * 0,0 when none was picked). Part of the ShoppingBag: Parcelable and Jackson-mapped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ShipTo implements Parcelable {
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
	/**
	 * la and lo are primitives, so JSON without them, or an object never given a point, leaves
	 * both at 0.0, the 0,0 the class comment reads as no point picked.
	 */
	@JsonProperty("la")
	private double la;
	@JsonProperty("lo")
	private double lo;

	public ShipTo() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	private ShipTo(Parcel in) {
		// A null string comes back null, since Parcel's writeString accepts null and readString
		// returns it as written.
		firstName = in.readString();
		lastName = in.readString();
		phone = in.readString();
		email = in.readString();
		address = in.readString();
		la = in.readDouble();
		lo = in.readDouble();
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

	public double getLa() {
		return la;
	}

	public void setLa(double la) {
		this.la = la;
	}

	public double getLo() {
		return lo;
	}

	public void setLo(double lo) {
		this.lo = lo;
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
		// The doubles go last. A new field must go at the same place here and in the constructor,
		// or every later value is read from the wrong offset.
		dest.writeDouble(la);
		dest.writeDouble(lo);
	}

	public static final Parcelable.Creator<ShipTo> CREATOR = new Parcelable.Creator<ShipTo>() {
		public ShipTo createFromParcel(Parcel in) {
			return new ShipTo(in);
		}

		public ShipTo[] newArray(int size) {
			return new ShipTo[size];
		}
	};
}
