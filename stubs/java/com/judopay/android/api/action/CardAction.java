/*
 * Stand-in for com.judopay.android.api.action.CardAction (Judo Android SDK): the stand-in keeps no
 * registered PIN, so any PIN counts as expired.
 */
package com.judopay.android.api.action;

import android.content.Context;

public final class CardAction {

	private static final CardAction INSTANCE = new CardAction();

	private CardAction() {
	}

	public static CardAction getInstance() {
		return INSTANCE;
	}

	public boolean isPinExpired(Context context) {
		return true;
	}
}
