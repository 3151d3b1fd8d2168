/*
 * Stand-in for com.facebook.widget.WebDialog (Facebook SDK 3.x): Facebook's web dialogs can't be
 * had here, so a shown dialog completes at once (on the main thread) as cancelled by the user, with
 * a FacebookOperationCanceledException and nothing posted.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final OnCompleteListener listener;

	private WebDialog(Context context, OnCompleteListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog"));
				}
			}
		});
	}

	public static class FeedDialogBuilder {

		private final Context context;
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.parameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, listener);
		}
	}
}
