/*
 * Stand-in for com.judopay.android.api.action.PaymentAction (Judo Android SDK), a billing stand-in:
 * Judo's payment service can't be had here, so every card payment is declined. The callback gets a
 * PaymentResponse whose result is "Declined".
 */
package com.judopay.android.api.action;

import android.content.Context;

import com.judopay.android.api.data.PaymentCardRequest;
import com.judopay.android.api.data.PaymentResponse;

public final class PaymentAction {

	private static final PaymentAction INSTANCE = new PaymentAction();

	private PaymentAction() {
	}

	public static PaymentAction getInstance() {
		return INSTANCE;
	}

	public void pay(Context context, PaymentCardRequest request, Callback<PaymentResponse> callback) {
		callback.deliverSuccess(new PaymentResponse("Declined", "Card declined"));
	}
}
