/*
 * Stand-in for com.facebook.SessionState (Facebook SDK 3.x): the states a stand-in Session goes
 * through (it never reaches an opened state).
 */
package com.facebook;

public enum SessionState {
	CREATED,
	OPENING,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
