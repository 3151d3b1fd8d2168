/*
 * Stand-in for com.judopay.android.api.data.MerchantDetails (Judo Android SDK): a merchant's names.
 * The stand-in merchant look-up always fails, so none is ever made.
 */
package com.judopay.android.api.data;

public class MerchantDetails {

	private String tradingName;
	private String appearsOnStatementAs;

	private MerchantDetails() {
	}

	public String getTradingName() {
		return tradingName;
	}

	public String getAppearsOnStatementAs() {
		return appearsOnStatementAs;
	}
}
