/*
 * Stand-in for com.facebook.Response (Facebook SDK 3.x): the answer to a Graph API request. The
 * stand-in requests always fail, so an answer carries only its error.
 */
package com.facebook;

public class Response {

	private final FacebookException error;

	Response(FacebookException error) {
		this.error = error;
	}
}
