/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services): the
 * stand-ins in stubs/ take the place of Play services, so they are always available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** No error code is ever reported here, and so none can be resolved by the user. */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	/** A dialog naming the error code (reached only for codes that isUserRecoverableError passes). */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
