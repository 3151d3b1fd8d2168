/*
 * Maps a fixed set of integer error codes to localized string resources and shows short Android
 * toasts, either from a raw message or from one of those codes. The code path resolves its message
 * id through getMessage, which asks ALCUtils for the resource id by name at call time. Every
 * public method does nothing when the context is null.
 */
package com.belvinor.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class AlertUtils {

	// Error codes.
	public static final int LOGIN_FIELD = 0;
	public static final int LOGIN_ERROR = 1;
	public static final int NO_NETWORK = 2;
	public static final int SERVER_ERROR = 3;
	public static final int WEBVIEW_LOAD_ERROR = 4;
	public static final int PASSCODE_EXPIRED = 5;
	public static final int PASSCODE_INCORRECT = 6;
	public static final int PASSCODE_FAILED = 7;
	public static final int PARSE_ERROR = 8;
	public static final int CELLULAR_NETWORK_CHARGES = 9;
	public static final int NO_WIFI = 10;
	public static final int RSS_FORMAT_ERROR = 11;

	/**
	 * Looks up a string resource id by name through ALCUtils for each known code; any code outside
	 * 0 to 11 matches no case and keeps the -1 default.
	 */
	private static int getMessage(int errorCode) {
		int errorMssgRId = -1;
		switch (errorCode) {
		case LOGIN_FIELD:
			errorMssgRId = ALCUtils.getResourceId("string", "enter_fields_mssg");
			break;
		case LOGIN_ERROR:
			errorMssgRId = ALCUtils.getResourceId("string", "invalid_credentials");
			break;
		case NO_NETWORK:
			errorMssgRId = ALCUtils.getResourceId("string", "general_network_error_mssg");
			break;
		case SERVER_ERROR:
			errorMssgRId = ALCUtils.getResourceId("string", "server_error");
			break;
		case WEBVIEW_LOAD_ERROR:
			errorMssgRId = ALCUtils.getResourceId("string", "webview_load_error");
			break;
		case PASSCODE_EXPIRED:
			errorMssgRId = ALCUtils.getResourceId("string", "passcode_expired");
			break;
		case PASSCODE_INCORRECT:
			errorMssgRId = ALCUtils.getResourceId("string", "passcode_incorrect");
			break;
		case PASSCODE_FAILED:
			errorMssgRId = ALCUtils.getResourceId("string", "passcode_failed");
			break;
		case PARSE_ERROR:
			errorMssgRId = ALCUtils.getResourceId("string", "parse_error");
			break;
		case CELLULAR_NETWORK_CHARGES:
			errorMssgRId = ALCUtils.getResourceId("string", "cellular_network_charges");
			break;
			case NO_WIFI:
				errorMssgRId = ALCUtils.getResourceId("string", "no_wifi");
				break;
				case RSS_FORMAT_ERROR:
				errorMssgRId = ALCUtils.getResourceId("string", "rss_format_error");
				break;
		}
		return errorMssgRId;
	}	
	
	/**
	 * Shows msg at the default toast position for the short duration.
	 */
	public static void showToast(Context context,String msg){
		if(context != null){
	        Toast.makeText(context, msg,Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void showToastInCenter(Context context,String msg){
        if(context != null) {
            Toast mToast = Toast.makeText(context, msg,Toast.LENGTH_SHORT);
            // Vertical centering only; the zero offsets leave the toast exactly at the middle of
            // the screen height.
            mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            mToast.show();
        }
	}
	
	public static void showToast(Context context,int errorCode){
		if(context != null){
	        // Because getMessage returns an int, this resolves to the makeText overload that takes
	        // a string resource id rather than a CharSequence.
	        Toast.makeText(context, getMessage(errorCode), Toast.LENGTH_SHORT).show();
		}
	}

}
