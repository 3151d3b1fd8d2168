/*
 * Stand-in for com.facebook.Request (Facebook SDK 3.x): a Graph API request. Facebook's servers
 * can't be had and no session is ever open, so the "me" request answers, on the main thread, with
 * no user and an error response.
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
				if (callback != null) {
					callback.onCompleted(null, new Response(new FacebookException("Session: no open session")));
				}
			}
		});
	}
}
