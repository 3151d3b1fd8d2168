/*
 * Stand-in for com.facebook.model.GraphUser (Facebook SDK 3.x): a Facebook user as the Graph API
 * gives it. No stand-in request ever returns one.
 */
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getName();

	String getFirstName();
}
