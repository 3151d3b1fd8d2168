/*
 * Stand-in for com.judopay.android.api.action.JudoPayments (Judo Android SDK): keeps the account
 * details given at start; the stand-in payments decline without using them.
 */
package com.judopay.android.api.action;

import android.content.Context;

public final class JudoPayments {

	private static String apiToken;
	private static String apiSecret;
	private static String judoId;
	private static int serverId;

	private JudoPayments() {
	}

	public static void init(Context context, String token, String secret, String judoID, int serverID) {
		apiToken = token;
		apiSecret = secret;
		judoId = judoID;
		serverId = serverID;
	}
}
