/*
 * Stand-in for com.facebook.Response (Facebook SDK 3.x): the answer to a Graph API request. An
 * answer carries its error, or none when the request succeeded.
 */
package com.facebook;

public class Response {

	private final FacebookException error;

	Response(FacebookException error) {
		this.error = error;
	}
}
