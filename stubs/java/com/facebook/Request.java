/*
 * Stand-in for com.facebook.Request (Facebook SDK 3.x): a Graph API request. Facebook's servers
 * can't be had; the "me" request answers, on the main thread, with the user a test set through
 * Session.setLoginUser when the session is open, else with no user and an error response.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				GraphUser user = Session.getLoginUser();
				if (session != null && session.isOpened() && user != null) {
					callback.onCompleted(user, new Response(null));
				} else {
					callback.onCompleted(null, new Response(new FacebookException("Session: no open session")));
				}
			}
		});
	}
}
