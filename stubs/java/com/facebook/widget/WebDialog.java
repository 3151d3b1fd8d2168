/*
 * Stand-in for com.facebook.widget.WebDialog (Facebook SDK 3.x): Facebook's web dialogs can't be
 * had here, so a shown dialog completes at once (on the main thread) as cancelled by the user, with
 * a FacebookOperationCanceledException and nothing posted.
 * Tests only: setPostAnswer(postId) stands for a person who presses Share in the feed dialog, which
 * then completes with that "post_id" (as Facebook answers a post); setPostAnswer(null) brings back
 * the default. getLastShown() is the last dialog shown, whose getParameters() are the post's fields.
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

	private static String postAnswer;
	private static WebDialog lastShown;

	private final OnCompleteListener listener;
	private final Bundle parameters;

	private WebDialog(Context context, Bundle parameters, OnCompleteListener listener) {
		super(context);
		this.parameters = parameters;
		this.listener = listener;
	}

	/** Tests only: the post id a feed dialog answers with, or null (the default) for a cancelled one. */
	public static void setPostAnswer(String postId) {
		postAnswer = postId;
	}

	/** Tests only: the last dialog shown, or null. */
	public static WebDialog getLastShown() {
		return lastShown;
	}

	/** The dialog's parameters (for a feed dialog, the fields of the post). */
	public Bundle getParameters() {
		return parameters;
	}

	@Override
	public void show() {
		lastShown = this;
		final String postId = postAnswer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (postId != null) {
					Bundle values = new Bundle();
					values.putString("post_id", postId);
					listener.onComplete(values, null);
				} else {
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
			return new WebDialog(context, parameters, listener);
		}
	}
}
