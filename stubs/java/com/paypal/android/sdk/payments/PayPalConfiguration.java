/*
 * Stand-in for com.paypal.android.sdk.payments.PayPalConfiguration (PayPal Android SDK): the
 * environment and client id handed to PayPalService.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the environment and client id are kept and parcelled here, while PayPal's own class also
 * carries other settings such as the merchant name.
 */
public final class PayPalConfiguration implements Parcelable {

	private String environment;
	private String clientId;

	public PayPalConfiguration() {
	}

	public PayPalConfiguration environment(String environment) {
		this.environment = environment;
		return this;
	}

	public PayPalConfiguration clientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(environment);
		dest.writeString(clientId);
	}

	public static final Parcelable.Creator<PayPalConfiguration> CREATOR = new Parcelable.Creator<PayPalConfiguration>() {
		@Override
		public PayPalConfiguration createFromParcel(Parcel source) {
			return new PayPalConfiguration().environment(source.readString()).clientId(source.readString());
		}

		@Override
		public PayPalConfiguration[] newArray(int size) {
			return new PayPalConfiguration[size];
		}
	};
}
