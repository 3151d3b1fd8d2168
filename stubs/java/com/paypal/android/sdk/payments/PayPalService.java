/*
 * Stand-in for com.paypal.android.sdk.payments.PayPalService (PayPal Android SDK): the service the
 * PayPal screens talk to. PayPal can't be had here, so it only keeps running until stopped.
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class PayPalService extends Service {

	public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
