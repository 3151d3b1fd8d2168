/*
 * Stand-in for com.facebook.SessionLoginBehavior (Facebook SDK 3.x): how a login is shown.
 */
package com.facebook;

public enum SessionLoginBehavior {
	SUPPRESS_SSO
}
