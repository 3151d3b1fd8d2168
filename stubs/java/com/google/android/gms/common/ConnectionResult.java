/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services): the outcome
 * of a connection or availability check. The stand-ins only ever report SUCCESS.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
