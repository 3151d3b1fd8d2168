/*
 * Shows one guestbook post with its pages of comments and lets a logged-in user add a comment. The
 * first list row is a header built from intent extras. GET requests fetch comment pages by
 * currentPage, and GuestBookCommentRequestHandler passes each parsed page to updateCommentsInfo,
 * which appends the rows and sets the footer state. A failed load steps the page back in
 * resetFooterAndCurrentPage. Posting goes through requestToAddNewComment and
 * AddNewPostCommentHandler, which on success reloads page 1 and publishes the new comment count
 * through GlobalVariables; each request sets its handler on the shared HttpConnection just before
 * sending.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.PostComment;
import com.belvinor.parse.PostCommentInfo;
import com.belvinor.ui.adapter.GuestbookCommentAdapter;
import com.belvinor.ui.widget.MCIconButton;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.ShareUtils;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class GuestbookDetailActivity extends BaseListActivity {
	private static String LOGID = GuestbookDetailActivity.class.getSimpleName();

	// Last page info that parsed successfully; it stays null until then, and
	// resetFooterAndCurrentPage reads it to restore the footer after a failed load.
	private PostCommentInfo mPostCommentInfo;
	// Backing list handed to the adapter: index 0 is the post header row from getFirstRowAsHeader
	// and comments follow it; updateCommentsInfo keeps index 0 when it rebuilds for page 1.
	private ArrayList<PostComment> mPostCommentList;

	private ScrollView mAddPostScrollView;
	private View mAddPostView;
	private ImageView mPostImage;
	private EditText mPostDescription;
	private ToggleButton mLocationToggle;
	private MCIconButton mPostButton;
	// One-based page to request next: a footer tap increments it, refresh and a successful post
	// reset it to 1, a failure steps it back, and a non-empty response overwrites it with the
	// server's page.
	public int currentPage = 1;
	// Stays -1 until the first non-empty page supplies the server's total.
	public int totalPageCount = -1;
	// A footer tap is ignored while this is true.
	private boolean isPostCommentsLoading = false;

	private TextView mLoadingText;
	private ProgressBar mLoadingSpinner;
	private View mFooterView;
	private View mFooterMainLayout;
	// Footer states understood by setListFooterStatus.
	public static final int LOAD_MORE_POSTS = 0;
	public static final int LOADING_POSTS = 1;
	public static final int NO_MORE_POSTS = 2;
	private ImageView mVline;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		isRootActivity = false;
		disableSlidingMenuTouch();
		enableLeftSlideMenuHeaderButton(false);
		getTabBarView().setVisibility(View.GONE);
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		setupViews();
	}

	private void setupViews() {
		mVline = (ImageView) findViewById(ALCUtils.getResourceId("id", "vline"));
		// The cast requires the vline view's parent to be a FrameLayout; its width is then forced
		// to 64 converted by ALCUtils.valueToDp.
		FrameLayout.LayoutParams fParams = (android.widget.FrameLayout.LayoutParams) mVline.getLayoutParams();
		fParams.width = ALCUtils.valueToDp(64);
		mVline.setLayoutParams(fParams);

		mAddPostView = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "add_post_frame"));
		mAddPostScrollView = (ScrollView) findViewById(ALCUtils
				.getResourceId("id", "post_scrollview"));
		mPostImage = (ImageView) findViewById(ALCUtils.getResourceId("id", "post_image"));
		mPostDescription = (EditText) findViewById(ALCUtils.getResourceId("id", "post_description"));
		mLocationToggle = (ToggleButton) findViewById(ALCUtils
				.getResourceId("id", "location_toggle"));
		mPostButton = (MCIconButton) findViewById(ALCUtils.getResourceId("id", "btn_post"));
		mPostButton.clearIconTintColor();
		// The image and location controls are hidden, so only text is posted.
		mPostImage.setVisibility(View.GONE);
		mLocationToggle.setVisibility(View.GONE);

		// Footer Layout
		mFooterView = getLayoutInflater()
				.inflate(ALCUtils.getResourceId("layout", "list_show_more_footer"), null, false);
		mLoadingSpinner = (ProgressBar) mFooterView.findViewById(ALCUtils
				.getResourceId("id", "loading_spinner"));
		mLoadingSpinner.setVisibility(View.GONE);
		mLoadingText = (TextView) mFooterView.findViewById(ALCUtils.getResourceId("id",
				"footer_text"));
		mLoadingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		mFooterMainLayout = (LinearLayout) mFooterView.findViewById(ALCUtils.getResourceId("id",
				"footer_layout"));

		// Set Empty view
		setEmptyText(getString(ALCUtils.getResourceId("string", "no_posts_available")));

		// Add footer to the list
		getListView().addFooterView(mFooterView, null, true);

		// Touching the area around the form closes it but keeps the typed text; returning false
		// lets the scroll view still handle the touch.
		mAddPostScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hidePostView(false);
				return false;
			}
		});

		mPostButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GAUtils.trackCustomDetailEvent(String.format("%s > Guestbook Detail: <%s>", getIntent().getStringExtra("tab_name"), getIntent().getStringExtra("pid")), 
						String.format("Tap to send comment for post <%s>", getIntent().getStringExtra("pid")), "Send comment");
				String desc = mPostDescription.getText().toString();
				// Empty text only shows a toast; otherwise the profile stored by FBUserCallback is
				// read, with each value defaulting to an empty string.
				if (!TextUtils.isEmpty(desc)) {
					String username = ALCUtils.getSharedPreference().getString("fb_username", "");
					String userId = ALCUtils.getSharedPreference()
							.getString("fb_username_id", "");
					String profilePicUrl = ALCUtils.getSharedPreference().getString(
							"fb_profile_pic_url", "");

					requestToAddNewComment(desc, username, userId, profilePicUrl);
				} else {
					showToastMessage("Please enter comment");
				}
			}
		});

		// Acts only when the footer shows the show_more text, which setListFooterStatus sets for
		// LOAD_MORE_POSTS, so taps in the loading or no-more state do nothing. Example: on page 2
		// of 3 a tap shows the spinner, sets currentPage to 3 and fetches it.
		mFooterMainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ALCUtils.debugLog(LOGID, "Footer Click()");
				String footerText = mLoadingText.getText().toString();
				if (footerText.equalsIgnoreCase(getString(ALCUtils.getResourceId("string",
						"show_more_text")))) {
					if (!isPostCommentsLoading) {
						GAUtils.trackCustomDetailEvent(String.format("%s > Guestbook Detail: <%s>", getIntent().getStringExtra("tab_name"), getIntent().getStringExtra("pid")), 
								String.format("Tap to load more comments for post<%s>", getIntent().getStringExtra("pid")), "Load More Comments");
						setListFooterStatus(LOADING_POSTS);
						currentPage = currentPage + 1;
						requestToGetGuestbookCommentForPost();
					}
				}
			}
		});

		// The header row appears at once, before page 1 arrives.
		setAdapterToGuestbookCommensList();
		requestToGetGuestbookCommentForPost();
	}

	// Runs on every onResume; the write button opens the form when a Facebook session and user
	// info are active, otherwise it asks the user to log in.
	private void setHeaderButtons() {
		getToolbar().showHeaderImageView(false);
		getToolbar().setToolbarRightButton1(
				ALCUtils.getResourceId("drawable", "btn_write_comment_new"), "Add New Post",
				new Toolbar.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						GAUtils.trackCustomDetailEvent(String.format("%s > Guestbook Detail: <%s>", getIntent().getStringExtra("tab_name"), getIntent().getStringExtra("pid")), 
								String.format("Tap to add comment for post <%s>", getIntent().getStringExtra("pid")), "Add comment");
						if (ShareUtils.isFBUserInfoAndSessionActive()) {
							GuestbookDetailActivity.this.showPostView();
						} else {
							GuestbookDetailActivity.this.showAuthenticationAlert();
						}
						return true;
					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onRefresh(refreshView);
		// Back to page 1; because the response reports page 1, updateCommentsInfo replaces every
		// row after the header instead of appending.
		currentPage = 1;
		requestToGetGuestbookCommentForPost();
	}

	private void setAdapterToGuestbookCommensList() {
		showEmptyTextView(false);
		mPostCommentList = new ArrayList<PostComment>();
		mPostCommentList.add(getFirstRowAsHeader());
		getGuestbookCommentAdapter().setListData(mPostCommentList);
		getGuestbookCommentAdapter().notifyDataSetChanged();
	}

	// Only a successful post passes true, so a draft survives a failed send or a tap outside the
	// form.
	private void hidePostView(boolean clearContent) {
		mAddPostView.setVisibility(View.GONE);
		hideSoftKeyboard();
		if (clearContent) {
			mPostDescription.setText("");
		}
	}

	private void showPostView() {
		ALCUtils.debugLog(LOGID, "showPostView()");
		mAddPostView.setVisibility(View.VISIBLE);
		mPostDescription.requestFocus();
		showSoftKeyboard();
	}

	// One map instance, overwritten and passed again on each update.
	private HashMap<String, Object> commentCountMap = new HashMap<String, Object>();

	// Publishes the post id, the server's new count and the caller's Position extra (0 when
	// absent) so another screen can update its own row for this post.
	private void updateCommentCounter(String commentCount) {
		String postID = getIntent().getStringExtra("pid");

		commentCountMap.put("postID", postID);
		commentCountMap.put("commentCount", commentCount);
		commentCountMap.put("Position", getIntent().getIntExtra("Position", 0));

		GlobalVariables.getInstance().setCommentCounter(commentCountMap);
	}

	@Override
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mPostDescription.getWindowToken(), 0);
	}

	private void showSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mPostDescription, InputMethodManager.SHOW_IMPLICIT);
	}

	// Creates the adapter lazily on first use, so every caller works on the same instance.
	private GuestbookCommentAdapter getGuestbookCommentAdapter() {
		if (null == getListAdapter()) {
			setListAdapter(new GuestbookCommentAdapter(this));
		}
		return (GuestbookCommentAdapter) getListAdapter();
	}

	// The header row carries the post itself, with the post id stored as its cid.
	private PostComment getFirstRowAsHeader() {
		PostComment pComment = new PostComment();
		pComment.setDescription(getIntent().getStringExtra("post_description"));
		pComment.setUserImageUrl(getIntent().getStringExtra("post_image_url"));
		pComment.setCid(getIntent().getStringExtra("pid"));
		pComment.setDateTime(getIntent().getStringExtra("post_duration"));
		pComment.setUsername(getIntent().getStringExtra("user_name"));
		pComment.setPostUserImageUrl(getIntent().getStringExtra("post_user_image"));
		return pComment;
	}

	private void requestToGetGuestbookCommentForPost() {
		ALCUtils.debugLog(LOGID, "requestToGetGuestbookCommentForPost()");
		getHttpConnection().setHandler(new GuestBookCommentRequestHandler());
		// For example, with currentPage 2 this requests guestbook_comments.php with page=2 plus
		// the restaurant id and the post id from the intent.
		getHttpConnection().get(
				String.format("%sv2/guestbook_comments.php?rid=%s&page=%s&pid=%s",
						ALCSettings.API_SERVER_URL,
						GlobalVariables.getInstance().getRestaurantId(), currentPage, getIntent()
								.getStringExtra("pid")));
	}

	private void requestToAddNewComment(String desc, String username, String userId,
			String profilePic) {
		ALCUtils.debugLog(LOGID, desc + "\n" + username + "\n" + userId + "\n" + profilePic);
		// The form is hidden without clearing it, so the draft is still there if the send fails;
		// the loading view stays up until AddNewPostCommentHandler reacts.
		hidePostView(false);
		showLoadingView(true);
		getHttpConnection().setHandler(new AddNewPostCommentHandler());
		List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);
		mPostData.add(new BasicNameValuePair("rid", GlobalVariables.getInstance().getRestaurantId()));
		mPostData.add(new BasicNameValuePair("pid", getIntent().getStringExtra("pid")));
		mPostData.add(new BasicNameValuePair("Description", desc));
		mPostData.add(new BasicNameValuePair("Username", username));
		mPostData.add(new BasicNameValuePair("UserID", userId));
		// UserType is always sent as "1".
		mPostData.add(new BasicNameValuePair("UserType", "1"));
		mPostData.add(new BasicNameValuePair("UserImageUrl", profilePic));
		getHttpConnection().post(
				String.format("%sv2/guestbook_add_comment.php", ALCSettings.API_SERVER_URL),
				mPostData, null);
		ALCUtils.debugLog("requestToAddNewComment", "" + String.format("%sv2/guestbook_add_comment.php", ALCSettings.API_SERVER_URL+mPostData));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the active Facebook session so a login started from
		// showAuthenticationAlert can complete and reach FBUserCallback.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	// The login button requests the user's info with FBUserCallback as the receiver; Cancel only
	// closes the dialog.
	private void showAuthenticationAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(GuestbookDetailActivity.this);
		builder.setMessage("You need to be logged in to add a post.");
		builder.setPositiveButton("Facebook login", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Facebook Login");
				ShareUtils shareUtils = new ShareUtils(GuestbookDetailActivity.this);
				shareUtils.setFBGraphUserCallback(new FBUserCallback());
				shareUtils.newFBShare(ShareUtils.FBType.USER_INFO);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	// Stores the first name, id and a picture URL built from the id under the keys the Post button
	// reads, then opens the form on the UI thread. If user is null nothing happens and the form
	// stays closed.
	private class FBUserCallback implements Request.GraphUserCallback {

		public void onCompleted(GraphUser user, Response response) {
			if (user != null) {
				Log.d(LOGID, "Success - FB User info");
				ALCUtils.getSharedPreference().edit().putString("fb_username", user.getFirstName())
						.commit();
				ALCUtils.getSharedPreference().edit().putString("fb_username_id", user.getId())
						.commit();
				ALCUtils
						.getSharedPreference()
						.edit()
						.putString("fb_profile_pic_url",
								String.format("https://graph.facebook.com/%s/picture", user.getId()))
						.commit();

				GuestbookDetailActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						GuestbookDetailActivity.this.showLoadingView(false);
						GuestbookDetailActivity.this.showPostView();
					}
				});
			}
		}
	}

	// Undoes the footer tap's increment without going below 1; for example, a tap from page 2 sets
	// 3, and a failure brings it back to 2. The footer is then restored from the last good page
	// info: equal page numbers mean no more, a larger total means show more, and with no info yet
	// the footer is left as it is.
	private void resetFooterAndCurrentPage() {
		if (currentPage > 1) {
			currentPage = (currentPage - 1);
		}
		if (mPostCommentInfo != null) {
			if (mPostCommentInfo.getTotalPageCount() == mPostCommentInfo.getCurrentPage()) {
				setListFooterStatus(NO_MORE_POSTS);
			} else if (mPostCommentInfo.getTotalPageCount() > mPostCommentInfo.getCurrentPage()) {
				setListFooterStatus(LOAD_MORE_POSTS);
			}
		}
	}

	// DID_START shows the loading view and DID_SUCCEED carries the response body in msg.obj.
	// DID_ERROR and NO_NETWORK_CONNECTIVITY undo the page step and differ only in the toast shown.
	private class GuestBookCommentRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String serverResponse;
			switch (msg.what) {

			case HttpConnection.DID_START:
				showLoadingView(true);
				break;

			case HttpConnection.DID_SUCCEED:
				serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---SUCCESS Comments: Response Start---\n"
						+ serverResponse + "\n---Response End---");
				PostCommentInfo postCommentInfo = getJSONResponseParseHandler()
						.parseGuestBookCommentsResponse(serverResponse);
				// A null result means the body could not be parsed as comments.
				if (postCommentInfo != null) {
					updateCommentsInfo(serverResponse, postCommentInfo);
				} else {
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
					resetFooterAndCurrentPage();
				}
				// Loading and pull-to-refresh end whether or not the parse succeeded.
				showLoadingView(false);
				onPullToRefreshComplete();
				break;

			case HttpConnection.DID_ERROR:
				resetFooterAndCurrentPage();
				showLoadingView(false);
				onPullToRefreshComplete();
				showToastMessage(AlertUtils.SERVER_ERROR);
				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				resetFooterAndCurrentPage();
				showLoadingView(false);
				onPullToRefreshComplete();
				showToastMessage(AlertUtils.NO_NETWORK);
				break;

			default:
				break;
			}
		}
	}

	// A page-1 response drops every row but the header, so a refresh or a reload after posting
	// never duplicates comments. A non-empty page is appended and currentPage and totalPageCount
	// take the server's values: page 1 of 3 shows the show-more footer, page 3 of 3 shows none. An
	// empty page ends paging.
	private void updateCommentsInfo(String serverResponse, PostCommentInfo postCommentInfo) {
		mPostCommentInfo = postCommentInfo;
		if (postCommentInfo.getCurrentPage() == 1) {
			PostComment pComment = mPostCommentList.get(0);
			mPostCommentList.clear();
			mPostCommentList.add(pComment);
			getGuestbookCommentAdapter().notifyDataSetChanged();
		}
		if (postCommentInfo.getmPostList().size() > 0) {
			showEmptyTextView(false);
			for (PostComment postComment : postCommentInfo.getmPostList()) {
				mPostCommentList.add(postComment);
			}
			getGuestbookCommentAdapter().notifyDataSetChanged();
			isPostCommentsLoading = false;
			currentPage = postCommentInfo.getCurrentPage();
			totalPageCount = postCommentInfo.getTotalPageCount();
			mVline.setVisibility(View.VISIBLE);
			if (currentPage < totalPageCount) {
				setListFooterStatus(LOAD_MORE_POSTS);
			} else {
				setListFooterStatus(NO_MORE_POSTS);
			}
		} else {
			// Only the header row is left when the post has no comments.
			if (getGuestbookCommentAdapter().getCount() <= 1) {
				mVline.setVisibility(View.GONE);
			}
			setListFooterStatus(NO_MORE_POSTS);
		}
		ALCUtils
				.debugLog(LOGID, "TotalPageCount : " + totalPageCount + "\nCurrentPage : "
						+ currentPage);
	}

	// There is no DID_START case; the loading view shown by requestToAddNewComment stays up until
	// one of these branches settles it.
	private class AddNewPostCommentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String serverResponse;
			switch (msg.what) {

			case HttpConnection.DID_SUCCEED:
				serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---SUCCESS Comment: Response Start---\n"
						+ serverResponse + "\n---Response End---");

				HashMap<String, String> responseMap = getJSONResponseParseHandler()
						.parseAddPostCommentResponse(serverResponse);
				if (responseMap != null) {
					// An error_code of "1" is the success case: the server's msg is shown if
					// non-empty, otherwise a default text, then the draft is cleared and page 1
					// reloaded.
					if (responseMap.get("error_code").equalsIgnoreCase("1")) {
						if (responseMap.get("msg").length() > 0) {
							showToastMessage(responseMap.get("msg"));
						} else {
							showToastMessage("Comment added successfully");
						}
						showLoadingView(true);
						hidePostView(true);
						currentPage = 1;
						requestToGetGuestbookCommentForPost();
						// The count comes from the add response, independent of the reload just
						// sent.
						updateCommentCounter(responseMap.get("comment_cnt"));
					} else {
						showLoadingView(false);
						// Any other error_code shows the server's error_message and keeps the
						// draft.
						showToastMessage(responseMap.get("error_message"));
					}
				} else {
					showLoadingView(false);
					showToastMessage("Unable to add comment, Please try again later.");
				}
				break;

			case HttpConnection.DID_ERROR:
				showLoadingView(false);
				showToastMessage(AlertUtils.SERVER_ERROR);
				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				showLoadingView(false);
				showToastMessage(AlertUtils.NO_NETWORK);
				break;

			default:
				break;
			}
		}
	}

	// The text is made visible first, and only NO_MORE_POSTS hides it again. That state leaves the
	// footer view itself visible as an empty row, and LOAD_MORE_POSTS sets the show_more string
	// that the footer click compares against.
	private void setListFooterStatus(final int loadType) {
		ALCUtils.debugLog(LOGID, "setArticleListFooterStatus() : " + loadType);
		mLoadingText.setVisibility(View.VISIBLE);
		switch (loadType) {
		case LOAD_MORE_POSTS:
			mFooterView.setVisibility(View.VISIBLE);
			mLoadingText.setText(ALCUtils.getResourceId("string", "show_more_text"));
			mLoadingSpinner.setVisibility(View.GONE);
			break;
		case LOADING_POSTS:
			mFooterView.setVisibility(View.VISIBLE);
			mLoadingText.setText(ALCUtils.getResourceId("string", "loading_text"));
			mLoadingSpinner.setVisibility(View.VISIBLE);
			break;
		case NO_MORE_POSTS:
			mLoadingText.setVisibility(View.GONE);
			mLoadingSpinner.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Closes this screen directly instead of using the base class's back handling.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		// Records a page view on each resume, then re-installs the toolbar button.
		GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), String.format("Guestbook Detail: <%s>", getIntent().getStringExtra("pid")));
		setHeaderButtons();
	}
}
