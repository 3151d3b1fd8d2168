/*
 * Stand-in for com.google.android.gms.common.api.Api (Google Play services): names an API a
 * GoogleApiClient is built with (only LocationServices.API here).
 */
package com.google.android.gms.common.api;

public final class Api {

	private final String name;

	public Api(String name) {
		this.name = name;
	}
}
