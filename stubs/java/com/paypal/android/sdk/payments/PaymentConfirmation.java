/*
 * Stand-in for com.paypal.android.sdk.payments.PaymentConfirmation (PayPal Android SDK): proof of a
 * completed PayPal payment. The stand-in PaymentActivity never completes a payment, so none is ever
 * made except from a parcel.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentConfirmation implements Parcelable {

	private final String json;

	private PaymentConfirmation(String json) {
		this.json = json;
	}

	public JSONObject toJSONObject() {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json);
	}

	public static final Parcelable.Creator<PaymentConfirmation> CREATOR = new Parcelable.Creator<PaymentConfirmation>() {
		@Override
		public PaymentConfirmation createFromParcel(Parcel source) {
			return new PaymentConfirmation(source.readString());
		}

		@Override
		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
