/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services): a client
 * whose only service is the location stand-in, which hands on to Android's LocationManager.
 * connect() succeeds once the main thread runs again (onConnected, as Google's client does);
 * connecting to the platform's LocationManager cannot fail, so the failure listener is never called.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private boolean connected;

	private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		this.context = context;
		this.callbacks = callbacks;
	}

	public Context getContext() {
		return context;
	}

	public void connect() {
		if (connecting || connected) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A disconnect() before this runs cancels the connection.
				if (!connecting) {
					return;
				}
				connecting = false;
				connected = true;
				for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
					callback.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public static final class Builder {

		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		/** Only the location API is served, so the API named needs no setting up. */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks);
		}
	}
}
