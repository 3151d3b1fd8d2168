/*
 * Stand-in for com.facebook.FacebookException (Facebook SDK 3.x): an error of a Facebook call.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
