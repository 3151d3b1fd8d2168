/*
 * Stand-in for com.judopay.android.api.data.PaymentResponse (Judo Android SDK): the answer to a
 * payment: its result ("Success" when paid; the stand-in only declines), a message, and the raw
 * receipt as JSON text.
 */
package com.judopay.android.api.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentResponse {

	private final String result;
	private final String message;

	public PaymentResponse(String result, String message) {
		this.result = result;
		this.message = message;
	}

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public String getRawReceipt() {
		try {
			return new JSONObject().put("result", result).put("message", message).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
