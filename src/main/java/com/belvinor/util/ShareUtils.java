/*
 * Starts sharing and related outside actions for one Activity: email, SMS, Twitter in an in-app
 * web view, Facebook feed posts, the phone dialer, the browser and a calendar insert. Actions that
 * take no arguments read their text from the ShareData given to the constructor.
 * showShareOptionView turns the tapped row index of one of three label arrays into an action.
 * Facebook work starts in newFBShare, which opens or reuses the active session; once a status
 * callback sees it opened, it shows the feed dialog or requests the user's profile, and the
 * default profile callback stores name, id and picture URL in shared preferences.
 */
package com.belvinor.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.belvinor.BelviNorApplication;
import com.belvinor.parse.ShareData;
import com.belvinor.ui.DetailsWebViewActivity;
import com.belvinor.ui.ImagePagedActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class ShareUtils {

	/**
	 * The %s is filled with the Facebook user id by FBGraphUserCallback.
	 */
	public final static String FB_PROFILEPIC_URL_FORMAT = "https://graph.facebook.com/%s/picture";

	private Activity mActivity;

	private ShareData mShareData;

	/**
	 * Optional override; when null, getGraphUserCallback supplies the default FBGraphUserCallback.
	 */
	private Request.GraphUserCallback mFBGraphUserCallback;

	/**
	 * Optional override; when null, getOnCompleteListener supplies the default
	 * FBOnCompleteListener.
	 */
	private WebDialog.OnCompleteListener mFBShareCompleteListener;

	public enum OptionMenuType {
		COMMON, GALLERY, VERSION
	}

	public enum ShareType {
		LINK, IMAGE
	}

	public enum FBType {
		SHARE, USER_INFO
	}

	/**
	 * Row order matters because showShareOptionView dispatches by index: in all three arrays row 1
	 * is Facebook and row 2 Twitter, while rows 0 and 3 swap their meaning for GALLERY.
	 */
	private static final String[] COMMON_OPTIONS = { "Share via Email", "Share on Facebook", "Share on Twitter", "Share via SMS" };
	
	private static final String[] GALLERY_OPTIONS = { "Save to Albums", "Share on Facebook", "Share on Twitter", "Share via Email" };
	
	private static final String[] VERSION_OPTIONS = { "Email", "Facebook", "Twitter", "SMS" };

	/**
	 * With no ShareData, methods that read mShareData, such as shareViaSMS or the no-argument
	 * openEmailView, throw NullPointerException.
	 */
	public ShareUtils(Activity activity) {
		this(activity, null);
	}

	public ShareUtils(Activity activity, ShareData shareData) {
		mActivity = activity;
		mShareData = shareData;
	}

	/**
	 * Share via Twitter using Web view.
	 */
	private void shareViaTwitter() {
		if (ALCUtils.checkConnection(mActivity)) {
			try {
				String url = mShareData.getLink();
				String description = mShareData.getTitle();

				// Both values are form-encoded, so spaces become "+". A null link or title throws
				// NullPointerException, which the generic catch below reports to the user.
				String encodedUrl = URLEncoder.encode(url, "UTF-8");
				String encodedDescription = URLEncoder.encode(description, "UTF-8");

				// The encoded link fills both original_referer and url, and via takes the
				// configured Twitter id; a link with a space therefore carries a "+" in both
				// places.
				String tweetUrl = String.format("http://twitter.com/share?&count=none&original_referer=%s&text=%s&url=%s&via=%s",
						encodedUrl, encodedDescription, encodedUrl, ALCSettings.TWITTER_APP_ID);

				// The share page opens in the app's own web view, tagged as TWITTER, rather than
				// in an outside browser.
				Intent twitterInent = new Intent(mActivity, DetailsWebViewActivity.class);
				twitterInent.putExtra("launch_url", tweetUrl);
				twitterInent.putExtra("webview_type", DetailsWebViewActivity.WebViewType.TWITTER);
				mActivity.startActivity(twitterInent);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				AlertUtils.showToast(mActivity, "Unable to share on Twitter");
			}
		} else {
			AlertUtils.showToast(mActivity, AlertUtils.NO_NETWORK);
		}
	}

	/**
	 * Share via SMS intent.
	 */
	private void shareViaSMS() {
		// The application-wide flag is set before the SMS app is started.
		BelviNorApplication.isAppWasInBackgroundForSharing = true;
		// The sms: URI names no recipient; the text goes in through the sms_body extra.
		Intent mSMSIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
		mSMSIntent.putExtra("sms_body", mShareData.getSmsBody());
		mActivity.startActivity(mSMSIntent);
	}

	/**
	 * Open Email intent
	 */
	private void openEmailView() {
		// All five values come from ShareData; the image URL only decides the MIME type and
		// whether the attachment path is attached.
		openEmailView(mShareData.getMailTo(), mShareData.getMailSubject(), mShareData.getMailBody(), mShareData.getMailAttachment(), mShareData.getImageURL());
	}

	/**
	 * Open Email view.
	 * 
	 * @param mailTo
	 * @param subject
	 * @param body
	 * @param attachmentPath
	 * @param imageUrl If not blank, the attachment is sent as a JPEG image.
	 */
	public void openEmailView(String mailTo, String subject, String body, String attachmentPath, String imageUrl) {

		BelviNorApplication.isAppWasInBackgroundForSharing = true;

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		// A non-empty imageUrl makes this a JPEG share and attaches attachmentPath as a file URI;
		// the URL itself is never put in the intent.
		if (!TextUtils.isEmpty(imageUrl)) {
			emailIntent.setType("image/jpeg");
		} else {
			emailIntent.setType("text/html");
		}

		if (!TextUtils.isEmpty(mailTo)) {
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mailTo });
		}
		if (!TextUtils.isEmpty(subject)) {
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		}
		if (!TextUtils.isEmpty(body)) {
			// The body is read as HTML, so tags in it turn into styled text.
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));
		}

		if (!TextUtils.isEmpty(imageUrl)) {
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + attachmentPath));
		}

		// The chooser lets the user pick the mail app on each share instead of using a default.
		mActivity.startActivity(Intent.createChooser(emailIntent, "Email using"));
	}

	/**
	 * Opens phone dialer intent to call phone.
	 * 
	 * @param phoneNumber
	 */
	public void openPhoneDialer(final String phoneNumber) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		// The number is the dialog's whole message, and with cancelling turned off only the two
		// buttons close it.
		builder.setMessage(phoneNumber)
				.setCancelable(false)
				.setPositiveButton(mActivity.getString(ALCUtils.getResourceId("string", "button_call")),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {

								dialog.dismiss();
								try {

									// ACTION_DIAL only fills in the number in the dialer; the user
									// still has to place the call.
									Intent mPhoneCallIntent = new Intent(Intent.ACTION_DIAL);
									mPhoneCallIntent.setData(Uri.parse("tel:" + phoneNumber));
									// A negative request code makes startActivityForResult act
									// like startActivity, with no result returned. The following
									// setResult only sets this activity's own result for when it
									// finishes.
									mActivity.startActivityForResult(mPhoneCallIntent, -1);
									mActivity.setResult(Activity.RESULT_OK, mPhoneCallIntent);

								} catch (final ActivityNotFoundException e) {
									e.printStackTrace();
									AlertUtils.showToast(mActivity, "Unable to find applications on device to complete request");
								}

							}
						})
				.setNegativeButton(mActivity.getResources().getString(ALCUtils.getResourceId("string", "button_cancel")),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});

		final AlertDialog alert = builder.show();

		// The message view can be found only after show() has built the dialog; the number is then
		// centered.
		final TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}

	/**
	 * Display Share options dialog.
	 * 
	 * @param context
	 *            Context to instantiate dialog.
	 * @param type
	 *            Type of share
	 */
	public void showShareOptionView(final Context context, final OptionMenuType type) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Share");
		builder.setItems(getOptions(type), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					// For GALLERY the context must be an ImagePagedActivity, or the cast throws
					// ClassCastException.
					if (type == OptionMenuType.COMMON || type == OptionMenuType.VERSION) {
						openEmailView();
					} else if (type == OptionMenuType.GALLERY) {
						((ImagePagedActivity) context).onSavePhotoClick();
					}
					break;
				case 1:
					// Row 1 is Facebook for every menu type.
					newFBShare(FBType.SHARE);
					break;
				case 2:
					shareViaTwitter();
					break;
				case 3:
					if (type == OptionMenuType.COMMON || type == OptionMenuType.VERSION) {
						shareViaSMS();
					} else if (type == OptionMenuType.GALLERY) {
						// In the gallery menu row 3 is email, where the others use SMS.
						openEmailView();
					}
					break;
				default:
					break;
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns share options based on share type.
	 * 
	 * @param type
	 * @return Option labels for the dialog.
	 */
	private String[] getOptions(OptionMenuType type) {
		String[] options;
		switch (type) {
		case COMMON:
			options = COMMON_OPTIONS;
			break;
		case GALLERY:
			options = GALLERY_OPTIONS;
			break;
		case VERSION:
			options = VERSION_OPTIONS;
			break;
		// Not reached for the three enum values; a null type throws NullPointerException at the
		// switch instead.
		default:
			options = COMMON_OPTIONS;
			break;
		}

		return options;
	}

	/**
	 * Open the given URL in a browser.
	 * 
	 * @param url
	 */
	public void showDirections(String url) {

		BelviNorApplication.isAppWasInBackgroundForSharing = true;

		// The URL is parsed as given, so whichever app handles its scheme opens it.
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mActivity.startActivity(browser);
	}

	/**
	 * CalendarContract appeared in API 14, which the annotation marks.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void openCalenderEvent(String name, String synopsis, String showDate) {
		final long MILLIS_IN_HOUR = 1000 * 60 * 60;
		Date startDateTime;

		// The date is parsed in the device's default time zone. An empty showDate starts the event
		// now, and text that does not match the format ends in ParseException with no calendar
		// opened and a message shown.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

		try {
			
			if (TextUtils.isEmpty(showDate)) {
				startDateTime = new Date();
			} else {
				startDateTime = sdf.parse(showDate);
			}

			Intent calendarIntent = new Intent(Intent.ACTION_INSERT);
			calendarIntent.setData(CalendarContract.Events.CONTENT_URI);
			calendarIntent.putExtra(CalendarContract.Events.TITLE, name);
			calendarIntent.putExtra(CalendarContract.Events.DESCRIPTION, synopsis);
			calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDateTime.getTime());
			// The event lasts one hour: a start of T ms ends at T + 3,600,000 ms.
			calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startDateTime.getTime() + MILLIS_IN_HOUR);
			mActivity.startActivity(calendarIntent);
		} catch (ParseException e) {
			e.printStackTrace();
			AlertUtils.showToast(mActivity, "Unable to add Event into Calendar");
		} catch (ActivityNotFoundException e) {
			// Raised when no calendar app on the device accepts ACTION_INSERT.
			AlertUtils.showToast(mActivity, "Unable to add Event into Calendar");
			e.printStackTrace();
		}
	}

	public void setFBGraphUserCallback(Request.GraphUserCallback callback) {
		mFBGraphUserCallback = callback;
	}

	public void setFBSharePostCompleteListener(WebDialog.OnCompleteListener listener) {
		mFBShareCompleteListener = listener;
	}

	public void newFBShare(FBType type) {
		if (ALCUtils.checkConnection(mActivity)) {
			// The app id is set before any Session is looked up or built.
			Settings.setApplicationId(ALCSettings.FB_APP_ID);

			SessionStatusCallback statusCallback = new SessionStatusCallback(type);

			Session session = Session.getActiveSession();
			// An existing active session is reused; otherwise one is built and made active, so
			// later static checks see it.
			if (session == null) {
				session = new Session.Builder(mActivity).setApplicationId(ALCSettings.FB_APP_ID).build();
				Session.setActiveSession(session);
			}
			// Callbacks pile up on a reused session, so one added by an earlier call can also run
			// on later state changes.
			session.addCallback(statusCallback);

			// A session that is neither opened nor closed is opened for publishing with
			// publish_actions and SSO suppressed; any other state goes through openActiveSession
			// with login UI allowed.
			if (!session.isOpened() && !session.isClosed()) {
				session.openForPublish(new Session.OpenRequest(mActivity).setCallback(statusCallback).setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO).setPermissions(
						Arrays.asList("publish_actions")));
			} else {
				Session.openActiveSession(mActivity, true, statusCallback);
			}
		} else {
			AlertUtils.showToast(mActivity, AlertUtils.NO_NETWORK);
		}

	}

	/**
	 * Publish Feed dialog to post on fb wall.
	 */
	private void publishFBShareFeedDialog() {
		Bundle params = new Bundle();
		params.putString("name", mShareData.getTitle());
		params.putString("caption", "  ");
		if (mShareData.getDescription() != null) {
			params.putString("description", mShareData.getDescription());
		}
		// Both branches post the link; an IMAGE share also adds the picture URL.
		if (mShareData.getFbShareType() == ShareType.LINK) {
			params.putString("link", mShareData.getLink());

		} else {
			params.putString("link", mShareData.getLink());
			params.putString("picture", mShareData.getFbImageURL());
		}

		// The dialog uses the active session opened in newFBShare, and its result goes to the
		// override listener or the default.
		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(mActivity, Session.getActiveSession(), params)).setOnCompleteListener(getOnCompleteListener()).build();
		feedDialog.show();
	}

	/**
	 * Get logged in user info.
	 */
	private void requestUserInfo() {
		// The request runs asynchronously, and the user arrives later in the chosen
		// GraphUserCallback.
		Request.newMeRequest(Session.getActiveSession(), getGraphUserCallback()).executeAsync();
	}

	private Request.GraphUserCallback getGraphUserCallback() {
		return mFBGraphUserCallback != null ? mFBGraphUserCallback : new FBGraphUserCallback();
	}

	private WebDialog.OnCompleteListener getOnCompleteListener() {
		return mFBShareCompleteListener != null ? mFBShareCompleteListener : new FBOnCompleteListener();
	}

	/**
	 * True only when all three preferences written by FBGraphUserCallback are non-empty.
	 */
	private static boolean isFBUserInfoAvailable() {
		String username = ALCUtils.getSharedPreference().getString("fb_username", "");
		String usernameId = ALCUtils.getSharedPreference().getString("fb_username_id", "");
		String usernamePicUrl = ALCUtils.getSharedPreference().getString("fb_profile_pic_url", "");

		return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(usernameId) && !TextUtils.isEmpty(usernamePicUrl);
	}

	/**
	 * Needs both an opened active session and stored profile data; either one alone gives false.
	 */
	public static boolean isFBUserInfoAndSessionActive() {
		Settings.setApplicationId(ALCSettings.FB_APP_ID);
		Session session = Session.getActiveSession();

		return (session != null && session.isOpened() && isFBUserInfoAvailable());
	}

	/**
	 * Clears the token of an active session that is not closed; with no active session, a new one
	 * is made active and closed so that any stored token is cleared too.
	 */
	public static void clearFBInfo(Context context) {
		Settings.setApplicationId(ALCSettings.FB_APP_ID);
		Session session = Session.getActiveSession();

		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} else {
			session = new Session(context);
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
		}
	}

	/**
	 * Remembers the FBType chosen in newFBShare and acts only when the session reports opened;
	 * other states and any exception are ignored.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {

		private FBType mFBType;

		public SessionStatusCallback(FBType type) {
			mFBType = type;
		}

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session.isOpened()) {
				switch (mFBType) {
				case SHARE:
					publishFBShareFeedDialog();
					break;
				case USER_INFO:
					requestUserInfo();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * FB Callback for publish feed dialog action.
	 */
	private class FBOnCompleteListener implements WebDialog.OnCompleteListener {

		@Override
		public void onComplete(Bundle values, FacebookException error) {
			// A null error with a post id means posted; a null error without one, or a cancel
			// exception, only logs; any other error shows a toast.
			if (error == null) {
				// When the story is posted, echo the success
				// and the post Id.
				final String postId = values.getString("post_id");
				if (postId != null) {
					Log.d("", "Dialog Success! post_id=" + postId);
					AlertUtils.showToast(mActivity, "Successfully posted on your Timeline");
				} else {
					// User clicked the Cancel button
					Log.d("", "Publish cancelled");
				}
			} else if (error instanceof FacebookOperationCanceledException) {
				// User clicked the "x" button
				Log.d("", "Publish cancelled by 'x' button click");
			} else {
				// Generic, ex: network error
				Log.d("", "Error in posting");
				AlertUtils.showToast(mActivity, "Error posting on your wall, plese try later.");
			}

		}
	}

	/**
	 * Default FB Callback to get loggedin user info.
	 */
	private class FBGraphUserCallback implements Request.GraphUserCallback {

		@Override
		public void onCompleted(GraphUser user, Response response) {

			if (user != null) {
				Log.d("", "Success - FB User info : " + user.getName());
				// Each value is written with its own edit and synchronous commit, three writes in
				// all.
				ALCUtils.getSharedPreference().edit().putString("fb_username", user.getName()).commit();
				ALCUtils.getSharedPreference().edit().putString("fb_username_id", user.getId()).commit();

				String profilePicUrl = String.format(FB_PROFILEPIC_URL_FORMAT, user.getId());
				ALCUtils.getSharedPreference().edit().putString("fb_profile_pic_url", profilePicUrl).commit();
			}
		}
	}
}
