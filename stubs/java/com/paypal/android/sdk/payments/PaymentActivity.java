/*
 * Stand-in for com.paypal.android.sdk.payments.PaymentActivity (PayPal Android SDK), a billing
 * stand-in: PayPal can't be had here, so the payment screen ends at once unpaid, with
 * RESULT_CANCELED and no confirmation.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public final class PaymentActivity extends Activity {

	public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
	public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
