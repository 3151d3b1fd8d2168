/*
 * Stand-in for com.judopay.android.api.action.Callback (Judo Android SDK): receives the answer of a
 * Judo call on the main thread; h posts work to that thread.
 */
package com.judopay.android.api.action;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class Callback<T> {

	protected final Handler h;

	public Callback(Activity activity) {
		h = new Handler(activity != null ? activity.getMainLooper() : Looper.getMainLooper());
	}

	protected abstract void onSuccess(T t);

	protected abstract void onError(Exception e);

	/** Called after onSuccess or onError. */
	public void onFinish() {
	}

	/** Hands an answer to onSuccess, then onFinish, on the main thread. */
	final void deliverSuccess(final T t) {
		h.post(new Runnable() {
			@Override
			public void run() {
				try {
					onSuccess(t);
				} finally {
					onFinish();
				}
			}
		});
	}

	/** Hands an error to onError, then onFinish, on the main thread. */
	final void deliverError(final Exception e) {
		h.post(new Runnable() {
			@Override
			public void run() {
				try {
					onError(e);
				} finally {
					onFinish();
				}
			}
		});
	}
}
