/*
 * Stand-in for com.judopay.android.api.action.MerchantAction (Judo Android SDK): Judo's merchant
 * look-up can't be had here, so it answers with an error.
 */
package com.judopay.android.api.action;

import android.content.Context;

import com.judopay.android.api.data.MerchantDetails;

public final class MerchantAction {

	private static final MerchantAction INSTANCE = new MerchantAction();

	private MerchantAction() {
	}

	public static MerchantAction getInstance() {
		return INSTANCE;
	}

	public void getMerchantByID(Context context, String merchantId, Callback<MerchantDetails> callback) {
		callback.deliverError(new Exception("Merchant " + merchantId + " could not be looked up"));
	}
}
