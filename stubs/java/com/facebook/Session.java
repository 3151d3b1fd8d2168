/*
 * Stand-in for com.facebook.Session (Facebook SDK 3.x): Facebook's login can't be had here, so by
 * default a session never opens. Opening one goes OPENING and then CLOSED_LOGIN_FAILED with a
 * FacebookOperationCanceledException (as when the user leaves the login screen); the status
 * callbacks hear of each change on the main thread after the call, as with Facebook's SDK. Code
 * that shares or signs in through Facebook thus runs and finds no open session.
 * Tests only: setLoginUser(user) stands for a person who completes Facebook's login screen as
 * that user; a session then opens (OPENING, then OPENED) and the "me" request answers with the
 * user. setLoginUser(null) brings back the default.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private static GraphUser loginUser;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final String applicationId;
	private SessionState state = SessionState.CREATED;

	public Session(Context context) {
		this(context, null);
	}

	private Session(Context context, String applicationId) {
		this.applicationId = applicationId;
	}

	/** Tests only: the user a login signs in as, or null (the default) for logins that fail. */
	public static void setLoginUser(GraphUser user) {
		loginUser = user;
	}

	static GraphUser getLoginUser() {
		return loginUser;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Makes a new active session and, if the login screen may be shown, opens it (which fails).
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		if (callback != null) {
			session.addCallback(callback);
		}
		if (allowLoginUI) {
			session.open();
		}
		return session;
	}

	public final void addCallback(StatusCallback callback) {
		synchronized (callbacks) {
			if (!callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}
	}

	/** False unless a test has set a login user and the session was opened. */
	public final boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public final boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	/** As Facebook's Session, only a newly made session can be opened. */
	public final void openForPublish(OpenRequest request) {
		if (state != SessionState.CREATED) {
			throw new UnsupportedOperationException("Session: an attempt was made to open an already opened session.");
		}
		if (request.callback != null) {
			addCallback(request.callback);
		}
		open();
	}

	public final void closeAndClearTokenInformation() {
		if (!isClosed()) {
			setState(SessionState.CLOSED, null);
		}
	}

	/** No login screen is ever started, so no result belongs to the session. */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void open() {
		setState(SessionState.OPENING, null);
		// The login's outcome comes after the OPENING callbacks, as Facebook's login screen answers later.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (loginUser != null) {
					setState(SessionState.OPENED, null);
				} else {
					setState(SessionState.CLOSED_LOGIN_FAILED,
							new FacebookOperationCanceledException("Facebook login is not available"));
				}
			}
		});
	}

	private void setState(final SessionState newState, final Exception exception) {
		state = newState;
		final List<StatusCallback> listeners;
		synchronized (callbacks) {
			listeners = new ArrayList<StatusCallback>(callbacks);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : listeners) {
					callback.call(Session.this, newState, exception);
				}
			}
		});
	}

	public static final class Builder {

		private final Context context;
		private String applicationId;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(context, applicationId);
		}
	}

	public static final class OpenRequest {

		private StatusCallback callback;
		private SessionLoginBehavior loginBehavior;
		private List<String> permissions;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			this.loginBehavior = loginBehavior;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}
}
