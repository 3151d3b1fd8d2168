/*
 * Stand-in for com.facebook.FacebookOperationCanceledException (Facebook SDK 3.x): a login or
 * dialog that ended without being completed.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
