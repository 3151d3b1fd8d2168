/*
 * Stand-in for com.facebook.Settings (Facebook SDK 3.x): keeps the Facebook application id.
 */
package com.facebook;

public final class Settings {

	private static volatile String applicationId;

	private Settings() {
	}

	public static void setApplicationId(String id) {
		applicationId = id;
	}
}
