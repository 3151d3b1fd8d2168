/*
 * Stand-in for com.facebook.SessionState (Facebook SDK 3.x): the states a stand-in Session goes
 * through (OPENED only when a test has set a login user).
 */
package com.facebook;

public enum SessionState {
	CREATED,
	OPENING,
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
