/*
 * Loads the restaurant theme and routes the user into it. A theme request goes out with the stored
 * restaurant id. Its outcome arrives through ThemeRequestHandler, which checks the account state,
 * then any private-mode passcode, then any forced member login, before processThemeToCreateViews
 * compares the response with the cached theme file. The chosen JSON is cached, parsed into
 * GlobalVariables, and for a "tabs" layout up to four tab icons are preloaded. The first tab's
 * activity or the freestyle activity is then started and this one finishes. Fields such as
 * cacheResponse, isCacheThemeJsonFileExits, serverThemeInfoObj and serverResponse are set when a
 * request starts or its answer arrives, and are read by later callbacks, including
 * onActivityResult and the passcode handler.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvinor.BelviNorApplication;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.ganalytics.EasyTracker;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.widget.MCIconButton;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.Blur;
import com.belvinor.util.Md5;
import com.belvinor.util.ShareUtils;
import com.belrinix.membership.PuttiMember;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>
 * ThemeActivity.java - Used to display the Restaurant theme. This is the core
 * activity which will render different restaurant theme
 * </p>
 */
public class ThemeActivity extends Activity {

	/**
	 * Tag passed to every ALCUtils.debugLog call in this activity.
	 */
	private static final String LOGID = ThemeActivity.class.getSimpleName();

	public static final String TABLET = "tablet";
	/**
	 * Intent extra key read in processThemeToCreateViews when the cached and server versions
	 * match: true reapplies the theme, while false or absent finishes this activity without
	 * starting another.
	 */
	public static final String IS_COMING_FROM_START = "tablet";
	/**
	 * Sent as the device parameter of the theme URL.
	 */
	public static final String MOBILE = "mobile";

	/**
	 * Compared against ThemeInfo.getAccoutState(). Any other value (accountState starts at -1)
	 * matches neither branch in ThemeRequestHandler, so no view change follows.
	 */
	private static final int ACCT_STATUS_EXPIRED = 0;
	private static final int ACCT_STATUS_VALID = 1;

	/**
	 * setupThemeToView treats the two update values alike (launch the theme) and lays out the
	 * loading frame for the loading, expired and error values.
	 */
	private enum ThemeUpdateType {
		THEME_UPDATE_VIEW, THEME_UPDATE_VIEW_CACHE, THEME_LOADING_VIEW, THEME_ACCT_EXPIRE_VIEW, THEME_ERROR_VIEW, THEME_PRIVATE_VIEW
	}

	/**
	 * Created lazily by getHttpConnection and reused for every theme request; each request
	 * installs a new ThemeRequestHandler on it.
	 */
	private HttpConnection mHttpConnection;
	private JSONResponseParseHandler mJsonResponseParseHandler;

	private FrameLayout loadingFrame;

	// Checking for the cache theme json file
	private String cacheResponse;
	/**
	 * Kept from the theme handler so that onActivityResult and the passcode handler can continue
	 * with the same server theme after a login or passcode step.
	 */
	String serverResponse;
	ThemeInfo serverThemeInfoObj;
	/**
	 * mRequestType picks the fallback when a response fails to parse; mErrorMessage is the text
	 * the expired and error views display.
	 */
	private String mRequestType, mErrorMessage = "";
	/**
	 * Set from whether the cached theme file could be read when the request started; a "BReload"
	 * request forces it false.
	 */
	private boolean isCacheThemeJsonFileExits = false;
	private ThemeInfo mThemeInfo;
	private MCIconButton themeReloadButton;
	private View loadingSpinner;

	// Variables for constructing email to admin and login
	private MCIconButton adminEmilButton;
	/**
	 * Filled from the server theme's account email and used as the recipient by the admin email
	 * button.
	 */
	private String admitEmailAcctId = "";
	private MCIconButton loginButton;
	private TextView errorMssgText;
	private RelativeLayout loadingErrorView;
	private int accountState = -1;
	/**
	 * onBackPressed only offers the exit dialog while this is true. The expired and error views
	 * set it true; the loading and update views set it false.
	 */
	private boolean shouldShowExitAlert = false;
	/**
	 * A new pool is created on each downloadTabImages call and shut down after its tasks are
	 * queued.
	 */
	private ExecutorService mExecutorService;
	/**
	 * tabImageSize is the number of icon tasks queued. tabImageDownloadedSize counts finished
	 * tasks on the UI thread, and the theme is launched when the two are equal.
	 */
	private int tabImageDownloadedSize = 0, tabImageSize = 0;

	private View mPasscodeView;
	private EditText mPasscodeField;
	private MCIconButton mBtnPasscodeEnter;
	private ProgressDialog progressDialog;

	private ImageView mPasscodeOverlayImageView;

	/**
	 * File name prefix for the blurred passcode background in the cache directory; the app version
	 * is appended so each version gets its own file.
	 */
	private final static String BLURRED_IMG_PATH = "blurred_background_image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ALCUtils
				.getResourceId("layout",
						"activity_theme"));

		// Initialize all the views
		setupViews(savedInstanceState);
		// Global flag recording that this activity has run, for code that reads GlobalVariables.
		GlobalVariables.isComingFromThemeActivity = true;
		
		// Results come back through ThemeRequestHandler, not through this call.
		requestToGetThemeInfoWithRestaurantID("Load");

		// Publishes the display size in pixels to ALCSettings.SCREEN_HEIGHT and SCREEN_WIDTH.
		setScreenDimentions();
	}

	/**
	 * Used to setup views.
	 * 
	 * @param savedBundle
	 */
	private void setupViews(Bundle savedBundle) {
		// Views are looked up by resource name through ALCUtils.getResourceId rather than
		// generated R ids. The loading frame and spinner start visible until the theme outcome is
		// known.
		loadingFrame = (FrameLayout) findViewById(ALCUtils.getResourceId(
				"id", "loading_frame"));
		loadingFrame.setVisibility(View.VISIBLE);

		loadingSpinner = (View) findViewById(ALCUtils.getResourceId(
				"id", "loading_view"));
		loadingSpinner.setVisibility(View.VISIBLE);

		themeReloadButton = (MCIconButton) findViewById(ALCUtils
				.getResourceId("id",
						"btn_theme_reload"));
		// Reload switches back to the loading layout first, so the error view is hidden while a
		// fresh "Load" request runs.
		themeReloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				setupThemeToView(ThemeUpdateType.THEME_LOADING_VIEW);
				requestToGetThemeInfoWithRestaurantID("Load");
			}
		});

		adminEmilButton = (MCIconButton) findViewById(ALCUtils
				.getResourceId("id",
						"btn_admin_email"));
		// Opens an email view addressed to the account email taken from the last parsed server
		// theme; it stays empty until a theme response is parsed.
		adminEmilButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtils mShareUtils = new ShareUtils(ThemeActivity.this);
				mShareUtils.openEmailView(admitEmailAcctId, "",
						"", "", "");
			}
		});

		loginButton = (MCIconButton) findViewById(ALCUtils.getResourceId(
				"id", "btn_login"));
		// Clears the restaurant id, image cache, cached JSON files and global data before going to
		// login, so the next theme load starts with nothing cached.
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				GlobalVariables.getInstance().clearsRestaurantId();
				ImageLoader.getInstance().clearCompleteCacheDirectory();
				FileLoader.clearJSONFileCache();
				GlobalVariables.getInstance().clearAllData();
				startActivity(new Intent(getApplicationContext(),
						LoginActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		errorMssgText = (TextView) findViewById(ALCUtils
				.getResourceId("id", "error_mssg"));
		loadingErrorView = (RelativeLayout) findViewById(ALCUtils
				.getResourceId("id", "error_view"));


		// The passcode container is a ScrollView, held as a plain View because only its visibility
		// is changed.
		mPasscodeView = (ScrollView) findViewById(ALCUtils.getResourceId(
				"id", "passcode_view"));
		mPasscodeField = (EditText) findViewById(ALCUtils.getResourceId(
				"id", "passcode_field"));
		
		mPasscodeOverlayImageView = (ImageView) findViewById(ALCUtils.getResourceId(
				"id", "pass_overlay_image"));

		mBtnPasscodeEnter = (MCIconButton) findViewById(ALCUtils
				.getResourceId("id",
						"btn_passcode_enter"));
		// Stays disabled until the text watcher sees at least one character.
		mBtnPasscodeEnter.setEnabled(false);
		mBtnPasscodeEnter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Hides the soft keyboard before the request so the progress dialog is not
				// covered.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mPasscodeField.getWindowToken(), 0);
				
				String passcode = mPasscodeField.getText().toString().trim();
				requestToValidatePrivateModePasscode(passcode);
			}
		});
		
		// Enables Enter on any non-empty text, counting spaces. The passcode sent is trimmed, so "
		// " enables the button but sends an empty passcode.
		mPasscodeField.addTextChangedListener(new TextWatcher() {
		    public void  onTextChanged (CharSequence s, int start, int before, int count)
		           {
		              if(s.length() > 0) {
		            	  mBtnPasscodeEnter.setEnabled(true);
		              } else 
		            	  mBtnPasscodeEnter.setEnabled(false);
		           }

		    public void afterTextChanged(Editable s) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		        });
	}

	/**
	 * Used to get the theme information from the server.
	 */
	private void requestToGetThemeInfoWithRestaurantID(String requestType) {
		ALCUtils.debugLog(LOGID, "requestToGetThemeDetailsWithRestaurantID()"
				+ requestType);
		// Marks a theme check in progress; processThemeToCreateViews sets it back to false.
		BelviNorApplication.isThemeCheckInitiated = true;

		// Checking for cache json file from the device
		cacheResponse = FileLoader
				.getCacheJSONResponseFileAsString(FileCache.CACHE_THEME_JSON());
		if (cacheResponse != null) {
			isCacheThemeJsonFileExits = true;
		} else {
			isCacheThemeJsonFileExits = false;
		}

		mRequestType = requestType;
		// "Load" and "Reload" keep the cache flag as read. "BReload" clears it, so a failed
		// request shows the error view and processThemeToCreateViews treats the theme as new.
		if (requestType.equalsIgnoreCase("Load")) {

		} else if (requestType.equalsIgnoreCase("Reload")) {

		} else if (requestType.equalsIgnoreCase("BReload")) {
			isCacheThemeJsonFileExits = false;
		}

		// A fresh handler is installed on the shared connection before each request.
		getHttpConnection().setHandler(new ThemeRequestHandler());
		// For example, with restaurant id 42 this gives API_SERVER_URL followed by
		// "v2/theme.php?rid=42&device=mobile&api_ver=4".
		String themeUrl = String.format("%sv2/theme.php?rid=%s&device=%s&api_ver=4",
				ALCSettings.API_SERVER_URL,
				GlobalVariables.getInstance().getRestaurantId(), MOBILE);
		ALCUtils.debugLog(LOGID, "theme url is:" + themeUrl);
		getHttpConnection().get(themeUrl);

	}

	/**
	 * Runs the request outcome on the thread whose Looper the Handler was bound to, the UI thread
	 * here, so views can be changed directly. Codes 1, 2 and 3 are failure, success and tunnel
	 * error.
	 */
	private class ThemeRequestHandler extends Handler {

		@Override
		public void handleMessage(Message message) {

			switch (message.what) {
			// Request failed
			case 1:
				// With a cached theme, a failed request loads the cache without any toast or error
				// view.
				if (isCacheThemeJsonFileExits) {
					loadCacheTheme();
				} else {
					AlertUtils.showToast(ThemeActivity.this, 3);

					mErrorMessage = getResources()
							.getString(
									ALCUtils.getResourceId(
											"string",
											"server_connect_error"));
					setupThemeToView(ThemeUpdateType.THEME_ERROR_VIEW);
				}
				break;
			// Request succeeded
			case 2:
				serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Theme:---\n" + serverResponse
						+ "\n---End---");
				// A null result means the response was not valid theme JSON.
				serverThemeInfoObj = getJSONResponseParseHandler()
						.parseThemeInfoResponse(serverResponse);
				if (serverThemeInfoObj != null) {

					ALCUtils.debugLog(LOGID, "--- ThemeInfo Obj is not NULL---");
					admitEmailAcctId = serverThemeInfoObj.getAccountEmail();
					accountState = serverThemeInfoObj.getAccoutState();

					// In demo builds an expired account is handled as valid.
					if (ALCSettings.IS_DEMO_APP
							&& accountState == ACCT_STATUS_EXPIRED) {
						accountState = ACCT_STATUS_VALID;
						ALCUtils.debugLog(LOGID,
								"--- Bypassing the Acct Expiry for DEMO APP ---");
					}

					if (accountState == ACCT_STATUS_VALID) {

						ALCUtils.debugLog(LOGID, "--- Paid Subscription ---");
						// Private mode is on only when the field equals "1", ignoring case. The
						// theme is stored globally and membership processing waits until
						// PrivateModeHandler accepts the passcode.
						if (serverThemeInfoObj.getPrivateModeToShow() != null
								&& serverThemeInfoObj.getPrivateModeToShow()
										.equalsIgnoreCase("1")) {
							ALCUtils.debugLog(LOGID,
									"--- Private Mode Enabled ---");
							GlobalVariables.getInstance().setServerThemeInfo(
									serverThemeInfoObj);
							GlobalVariables.getInstance()
									.setServerThemeResponse(serverResponse);
							showPasscodeView();
						} else {
							checkAndProcessForMembership();
						}
					} else if (accountState == ACCT_STATUS_EXPIRED) {
						ALCUtils.debugLog(LOGID, "--- Account Expired ---");

						mErrorMessage = serverThemeInfoObj.getErrorMssg();
						setupThemeToView(ThemeUpdateType.THEME_ACCT_EXPIRE_VIEW);
					}

				} else {
					ALCUtils.debugLog(LOGID,
							"--- ThemeInfo Obj is NULL---");
					ALCUtils.debugLog(LOGID,
							"Parsing Exception: Invalid JSON response");

					// For "Load" and "Reload" an unparseable response falls back to the cache if
					// present. Any other type, such as "BReload", goes straight to the error view.
					if (mRequestType.equalsIgnoreCase("Load")) {
						if (isCacheThemeJsonFileExits) {

							loadCacheTheme();
						} else {
							mErrorMessage = getResources()
									.getString(
											ALCUtils.getResourceId(
													"string",
													"server_connect_error"));
							setupThemeToView(ThemeUpdateType.THEME_ERROR_VIEW);

						}
					} else if (mRequestType.equalsIgnoreCase("Reload")) {

						if (isCacheThemeJsonFileExits) {
							loadCacheTheme();
						} else {
							mErrorMessage = getResources()
									.getString(
											ALCUtils.getResourceId(
													"string",
													"server_connect_error"));
							setupThemeToView(ThemeUpdateType.THEME_ERROR_VIEW);


						}

					} else {
						mErrorMessage = getResources()
								.getString(
										ALCUtils.getResourceId(
												"string",
												"server_connect_error"));
						setupThemeToView(ThemeUpdateType.THEME_ERROR_VIEW);
					}
				}
				break;
			// Tunnel error
			case 3:
				// Same fallback as a failed request, but shows toast code 2 instead of 3.
				if (isCacheThemeJsonFileExits) {
					loadCacheTheme();
				} else {
					AlertUtils
							.showToast(ThemeActivity.this, 2);
					mErrorMessage = getResources()
							.getString(
									ALCUtils.getResourceId(
											"string",
											"server_connect_error"));
					setupThemeToView(ThemeUpdateType.THEME_ERROR_VIEW);

				}
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Enables membership when a members tab exists and forces the member
	 * login first when the theme requires it.
	 */
	private void checkAndProcessForMembership() {
		// Only the first tab of type "members" is used. The flags are set here but never cleared,
		// so values from an earlier run stay in GlobalVariables.
		GlobalVariables globalVariables = GlobalVariables.getInstance();
		for (Tab tab : serverThemeInfoObj.getTabsList()) {
			if (tab.getType().equals("members")) {
				globalVariables.membershipEnabled = true;
				globalVariables.forceLogin = serverThemeInfoObj.getForceLogin();
				break;
			}
		}
		if (globalVariables.membershipEnabled) {
			// The member module gets the application context before any login check uses it.
			PuttiMember.getInstance().setAppContext(getApplicationContext());
		}
		// When login is forced and no member is logged in, the membership module is started and
		// theme processing resumes in onActivityResult. Otherwise the theme is processed at once.
		if (globalVariables.forceLogin) {
			if (!PuttiMember.getInstance().isMemberLoggedIn()) {
				ALCUtils.startMembershipModule(this, serverThemeInfoObj, false);
			} else {
				processThemeToCreateViews(serverThemeInfoObj, serverResponse);
			}
		} else {
			processThemeToCreateViews(serverThemeInfoObj, serverResponse);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_EXIT clears caches and finishes. Login success continues with the theme and
		// response kept from the last successful request.
		if (requestCode == PuttiMember.REQUEST_CODE) {
			switch (resultCode) {
			case PuttiMember.RESULT_EXIT:
				ALCUtils.clearCacheAndStopAll(getApplicationContext());
				finish();
				break;
			case PuttiMember.RESULT_LOGIN_SUCCESS:
				processThemeToCreateViews(serverThemeInfoObj, serverResponse);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Used to parse server response and check for theme version
	 * 
	 * @param serverThemeInfoObj
	 */
	private void processThemeToCreateViews(ThemeInfo serverThemeInfoObj,
			String sResponse) {

		// Update App Level Contants
		updateAppContants(serverThemeInfoObj);

		// Theme check is completed
		BelviNorApplication.isThemeCheckInitiated = false;

		// Cache comparison cases: a different API version clears all JSON and applies the server
		// theme. The same API version with a different theme version applies the server theme, and
		// sets the notification badge if the last notification date changed. Identical versions
		// only rewrite the cache, then apply or finish depending on the intent extra. No cache
		// sets the badge for a notification within 24 hours, then applies. For example, cached
		// version "5" and server "6" with equal API versions leads to updateTheme.
		if (isCacheThemeJsonFileExits) {

			ALCUtils.debugLog(LOGID, "--- Cache JSON file exits---");
			ThemeInfo cacheThemeInfoObj = getJSONResponseParseHandler()
					.parseThemeInfoResponse(cacheResponse);
			if (cacheThemeInfoObj.getAPIVersion().equalsIgnoreCase(
					serverThemeInfoObj.getAPIVersion())) {
				ALCUtils.debugLog(LOGID, "---APIVersions are same---");
				ALCUtils.debugLog(LOGID, cacheThemeInfoObj.getVersion() + "\n"
						+ serverThemeInfoObj.getVersion());
				// Checking the versions of both server theme and cache theme
				if (!cacheThemeInfoObj.getVersion().equalsIgnoreCase(
						serverThemeInfoObj.getVersion())) {
					ALCUtils.debugLog(LOGID,
							"--- Both version's are not same ---");
					if (!cacheThemeInfoObj
							.getLastNotificationMssgRecievedDate()
							.equalsIgnoreCase(
									serverThemeInfoObj
											.getLastNotificationMssgRecievedDate())) {
						ALCUtils.debugLog(LOGID,
								"---New Notification is available---");
						ALCUtils.setBooleanPreference(
								"notification_badge_required",
								true);
					}
					updateTheme(sResponse);
				} else {
					// Both version are same
					ALCUtils.debugLog(LOGID,
							"--- Both version's are same ---");
					// The file is rewritten even though the versions match, so the cache holds the
					// latest server text.
					FileLoader.cacheJSONResponseAsFile(sResponse,
							FileCache.CACHE_THEME_JSON());
					if (getIntent().getBooleanExtra(IS_COMING_FROM_START,
							false)) {
						// THis update the theme json string into views
						updateTheme(sResponse);
					} else {
						finish();
					}
				}
			} else {
				ALCUtils.debugLog(LOGID,
						"---APIVersions are different---");
				ALCUtils.debugLog(LOGID,
						"---Clearing all JSON files---");
				FileLoader.clearJSONFileCache();
				isCacheThemeJsonFileExits = false;
				updateTheme(sResponse);
			}
		} else {
			ALCUtils.debugLog(LOGID,
					"--- Cache JSON file doesn't exits---");
			if (isReceivedNotificationWithIn24Hrs(serverThemeInfoObj
					.getLastNotificationMssgRecievedDate())) {
				ALCUtils.setBooleanPreference(
						"notification_badge_required",
						true);
			}

			updateTheme(sResponse);
		}
	}

	/**
	 * Used to update theme.
	 * 
	 * @param mServerResponse
	 */
	private void updateTheme(String mServerResponse) {
		// Writes the response to the cache first, then parses it into GlobalVariables and lets the
		// parse handler update derived theme data. "tabs" layouts wait for icon downloads; other
		// layouts launch at once.
		ALCUtils.debugLog(LOGID, "Update Theme()");
		// Caching the new json string
		FileLoader.cacheJSONResponseAsFile(mServerResponse,
				FileCache.CACHE_THEME_JSON());
		// This update the theme json string into views
		mThemeInfo = getJSONResponseParseHandler().parseThemeInfoResponse(
				mServerResponse);
		// Updated the theme information into a object
		GlobalVariables.getInstance().setThemeInfo(mThemeInfo);
		getJSONResponseParseHandler().updateThemeInfo();

		if (mThemeInfo.getLayout().equalsIgnoreCase(
				"tabs")) {
			// downloading the images
			downloadTabImages(mThemeInfo);
		} else {
			setupThemeToView(ThemeUpdateType.THEME_UPDATE_VIEW);
		}
	}

	/**
	 * Used to load cache theme json info into views.
	 */
	private void loadCacheTheme() {

		// Applies the cached JSON the same way as updateTheme, minus the file write. Unlike
		// processThemeToCreateViews, it neither updates app constants nor clears
		// isThemeCheckInitiated.
		ALCUtils.debugLog(LOGID, "---loadCacheTheme()---");

		// This update the theme json string into views
		mThemeInfo = getJSONResponseParseHandler().parseThemeInfoResponse(
				cacheResponse);
		GlobalVariables.getInstance().setThemeInfo(mThemeInfo);
		getJSONResponseParseHandler().updateThemeInfo();

		if (mThemeInfo.getLayout().equalsIgnoreCase(
				"tabs")) {
			// downloading the images
			downloadTabImages(mThemeInfo);
		} else {
			setupThemeToView(ThemeUpdateType.THEME_UPDATE_VIEW);
		}
	}

	/**
	 * Used to setup theme to views
	 * 
	 * @param themeUpdateType
	 */
	private void setupThemeToView(ThemeUpdateType themeUpdateType) {
		// Update types launch the theme and finish this activity; the other types rearrange the
		// loading frame here.
		ALCUtils.debugLog(LOGID, "setupThemeToView()");
		if (themeUpdateType == ThemeUpdateType.THEME_UPDATE_VIEW
				|| themeUpdateType == ThemeUpdateType.THEME_UPDATE_VIEW_CACHE) {
			shouldShowExitAlert = false;
			// Re-read from GlobalVariables, so the theme launched is whatever updateTheme or
			// loadCacheTheme stored last, including downloaded tab bitmaps.
			mThemeInfo = GlobalVariables.getInstance().getThemeInfo();

			// With no tabs, it writes an empty string to the login restaurant-id cache file and
			// returns to login in a new task.
			if (mThemeInfo.getTabsList().size() > 0) {

				// "tabs" and "left_sliding" both open the activity that NavigationUtils picks for
				// the first tab. The flags clear the task, so this activity is not kept behind it.
				// A layout matching none of the three names starts nothing and leaves the loading
				// frame showing.
				if (mThemeInfo.getLayout().equalsIgnoreCase(
						"tabs")
						|| mThemeInfo
								.getLayout()
								.equalsIgnoreCase(
										"left_sliding")) {

					ALCUtils.debugLog(LOGID,
							"LAYOUT_TYPE_LEFT_SLIDING"
									+ " ORLAYOUT_TYPE_TABS");
					// Used to navigate to the required activity based on
					// tab type. Here we are taking the first tab in
					// order to traverse
					Tab firstTab = mThemeInfo.getTabsList().get(0);
					Intent intent = new Intent(ThemeActivity.this,
							NavigationUtils.getRequiredActivity(firstTab));
					intent.putExtra("tab_name",
							firstTab.getTitle());
					intent.putExtra("tab_type",
							firstTab.getType());
					intent.putExtra("key_tab",
							firstTab);
					String moduleType = firstTab.getModule();
					if (ALCUtils.isNotEmpty(moduleType)) {
						intent.putExtra("module_type",
								moduleType);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}

				else if (mThemeInfo.getLayout().equalsIgnoreCase(
						"freestyle")) {
					ALCUtils.debugLog(LOGID,
							"LAYOUT_TYPE_LEFT_SLIDING");
					Intent i = new Intent(ThemeActivity.this,
							FreestyleActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					finish();
				}

			} else {
				ALCUtils.debugLog(LOGID,
						"Tabs array in theme is EMPTY");
				AlertUtils.showToast(ThemeActivity.this,
						"Tabs array in theme is EMPTY");

				FileLoader.cacheJSONResponseAsFile("",
						FileCache.LOGIN_RESTID());

				Intent newIntent = new Intent(ThemeActivity.this,
						LoginActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				ThemeActivity.this.startActivity(newIntent);
				finish();
			}

		} else if (themeUpdateType == ThemeUpdateType.THEME_LOADING_VIEW) {
			loadingFrame.setVisibility(View.VISIBLE);
			loadingSpinner.setVisibility(View.VISIBLE);

			loadingErrorView.setVisibility(View.GONE);
			shouldShowExitAlert = false;
		} else if (themeUpdateType == ThemeUpdateType.THEME_ACCT_EXPIRE_VIEW) {
			loadingFrame.setVisibility(View.VISIBLE);

			// Error view
			loadingErrorView.setVisibility(View.VISIBLE);
			adminEmilButton.setVisibility(View.VISIBLE);
			errorMssgText.setText(mErrorMessage);
			loadingSpinner.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
			themeReloadButton.setVisibility(View.GONE);
			// End of error view

			shouldShowExitAlert = true;
		} else if (themeUpdateType == ThemeUpdateType.THEME_ERROR_VIEW) {
			shouldShowExitAlert = true;
			if (ALCSettings.IS_DEMO_APP) {
				loadingFrame.setVisibility(View.VISIBLE);

				// Error view
				loadingErrorView.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.VISIBLE);
				themeReloadButton.setVisibility(View.VISIBLE);
				errorMssgText.setText(mErrorMessage);
				adminEmilButton.setVisibility(View.GONE);
				loadingSpinner.setVisibility(View.GONE);
				// End of error view

			} else {
				loadingFrame.setVisibility(View.VISIBLE);

				// Error view
				loadingErrorView.setVisibility(View.VISIBLE);
				themeReloadButton.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.GONE);
				adminEmilButton.setVisibility(View.GONE);
				loadingSpinner.setVisibility(View.GONE);
				// End of error view
				errorMssgText.setText(mErrorMessage);
			}

		}
	}

	/**
	 * This loads the tabs images before setting theme into view.
	 * 
	 * @param mThemeInfo
	 */
	private void downloadTabImages(ThemeInfo mThemeInfo) {
		// At most four tabs get icons, on a pool of five threads. For example, 6 tabs gives
		// tabImageSize 4 and positions 0 to 3. shutdown stops new submissions but lets queued
		// tasks run.
		ALCUtils.debugLog(LOGID, "---downloadTabImages---");
		mExecutorService = Executors.newFixedThreadPool(5);
		ArrayList<Tab> tabList = mThemeInfo.getTabsList();

		tabImageDownloadedSize = 0;
		if (tabList.size() > 4) {
			tabImageSize = 4;
		} else {
			tabImageSize = tabList.size();
		}

		for (int i = 0; i < tabImageSize; i++) {
			Tab tab = tabList.get(i);
			tab.setPosition(i);
			mExecutorService.submit(new ThemeTabImageDownloadTask(tab));
		}
		mExecutorService.shutdown();

		// With no tabs no task will ever count up, so the view is updated here directly.
		if (tabImageSize == 0) {
			setupThemeToView(ThemeUpdateType.THEME_UPDATE_VIEW);
		}

	}

	/**
	 * Used to download a tab image in the background.
	 * 
	 */
	private class ThemeTabImageDownloadTask implements Runnable {

		/**
		 * Downloads one tab's icon off the UI thread and reports completion back on the UI thread.
		 */
		private Tab mTab = null;

		public ThemeTabImageDownloadTask(Tab tab) {
			mTab = tab;
			ALCUtils.debugLog(LOGID,
					"ThemeTabImageDownloadTask() : " + mTab.getPosition());
		}

		@Override
		public void run() {
			// Fetches the bitmap by the tab's icon name and image URL. A null bitmap leaves the
			// tab as it is, but still counts as finished.
			Bitmap tabBitmap = ImageLoader.getInstance().getBitmap(
					NavigationUtils.getTabIconName(mTab),
					NavigationUtils.getTabImageURL(mTab));
			if (tabBitmap != null) {
				mTab.setTabBitmap(tabBitmap);
				// Writes the tab back at the index given by setPosition in downloadTabImages.
				mThemeInfo.getTabsList().set(mTab.getPosition(), mTab);
			}

			// The counter is only changed on the UI thread, so concurrent tasks cannot lose an
			// increment. Exactly one task sees the count reach tabImageSize.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Count the finished download
					tabImageDownloadedSize++;
					ALCUtils.debugLog(LOGID, "Downloaded Tab Image: "
							+ tabImageDownloadedSize + "/" + tabImageSize);
					if (tabImageSize == tabImageDownloadedSize) {
						setupThemeToView(ThemeUpdateType.THEME_UPDATE_VIEW);
					}
				}
			});

		}

	}

	/**
	 * Used to update the app level constants
	 * 
	 * @param themeInfo
	 */
	private void updateAppContants(ThemeInfo themeInfo) {
		// Copies per-theme values into static ALCSettings fields read elsewhere. The analytics ID
		// is assigned before the tracker starts a new session.
		ALCSettings.GOOGLE_ANALYTICS_ID = themeInfo.getGoogleAnalyticsID();
		EasyTracker.getTracker().setContext(ThemeActivity.this);
		EasyTracker.getTracker().startNewSession();
		ALCSettings.ALC_ANDROID_PLAY_URL = themeInfo.getGooglePlayUrl();
		ALCSettings.NEW_APP_VERSTION = themeInfo.getAndroidAppVersion();
		ALCSettings.FB_APP_ID = themeInfo.getFbAppId();
		ALCSettings.SHARE_SERVER_URL = themeInfo.getShareServerUrl();
		ALCSettings.MENU_ORDER_SERVER_URL = themeInfo.getMenuOrderServerUrl();
		ALCSettings.TWITTER_APP_ID = themeInfo.getTwitterAppId();
		ALCSettings.ADMOB_ID = themeInfo.getAdmobID();
		ALCSettings.ADMOB_TO_SHOW = themeInfo.getAdmobToShow();
	}

	// START PRIVATE MODE INTEGRATION

	@SuppressLint("HandlerLeak")
	private class PrivateModeHandler extends Handler {
		/**
		 * DID_START opens the progress dialog; each later outcome dismisses it.
		 */
		@Override
		public void handleMessage(Message message) {

			switch (message.what) {
			// Request started
			case HttpConnection.DID_START:
				showProgressDialog("Validating passcode...");
				break;
			// Request failed
			case HttpConnection.DID_ERROR:
				progressDialog.dismiss();
				AlertUtils.showToast(ThemeActivity.this, AlertUtils.SERVER_ERROR);
				break;
			// Request succeeded
			case HttpConnection.DID_SUCCEED:
				String pServerResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, pServerResponse);
				// A null body only dismisses the dialog, with no toast.
				if (pServerResponse != null) {
					// On a valid passcode, membership processing starts first, then the field is
					// cleared and the passcode view hidden. A wrong passcode leaves the view up
					// for another try.
					if (getJSONResponseParseHandler()
							.parseAndValidatePrivateModePasscode(
									pServerResponse)) {
						checkAndProcessForMembership();
						mPasscodeField.setText("");
						hidePasscodeView();
					} else {
						AlertUtils
								.showToast(ThemeActivity.this, "Passcode Incorrect.");
					}
				}

				progressDialog.dismiss();
				break;
			// No network
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				progressDialog.dismiss();
				AlertUtils.showToast(ThemeActivity.this, AlertUtils.NO_NETWORK);
				break;
			default:
				break;
			}
		}
	}

	private void requestToValidatePrivateModePasscode(String passcode) {
		// Uses its own HttpConnection, separate from the theme connection, and posts the
		// restaurant id with the passcode hashed by Md5.md5 rather than the raw text.
		if (ALCUtils.checkConnection(this)) {

			HttpConnection httpConnection = new HttpConnection(this);
			httpConnection.setHandler(new PrivateModeHandler());
			List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
			postParams.add(new BasicNameValuePair("rid", GlobalVariables
					.getInstance().getRestaurantId()));
			postParams.add(new BasicNameValuePair("passcode", Md5.md5(passcode)));
			httpConnection.post(
					String.format("%sv2/privateMode.php",
							ALCSettings.API_SERVER_URL), postParams);
		} else {
			AlertUtils.showToast(ThemeActivity.this, AlertUtils.NO_NETWORK);
		}
	}

	/*--
	 * Called when Enter button is pressed on passcode view
	 */
	public void onPasscodeEnterClick(View v) {
		// Same action as the Enter button's click listener: hide the keyboard, then validate the
		// trimmed passcode.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mPasscodeField.getWindowToken(), 0);
		
		String passcode = mPasscodeField.getText().toString().trim();
		requestToValidatePrivateModePasscode(passcode);
	}

	@SuppressLint("NewApi")
	private void showPasscodeView() {
		// The passcode view becomes visible only once the blurred background is ready, inside
		// updateBlurBackground.
		createAndSetBlurBackground();
	}
	
	private void createAndSetBlurBackground() {
		// For example, app version 3.2 gives "blurred_background_image_3.2" in the cache
		// directory. An existing file is reused; otherwise it is built on a background thread.
		final String imageFileName = String.format("%s_%s",
				BLURRED_IMG_PATH, ALCUtils.getCurrentApplicationVersion());
		final File blurredImage = new File(this.getCacheDir(), imageFileName);
		if (!blurredImage.exists()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The string concatenation has no separator, so this names "files" + prefix in
					// the files directory's parent, and files there starting with that name are
					// deleted.
					File oldPreCacheImage = new File(ThemeActivity.this.getFilesDir()
							+ BLURRED_IMG_PATH);
					File[] list = oldPreCacheImage.getParentFile().listFiles();
					for (File oldF : list) {
						if (oldF.isFile()
								&& oldF.getName().startsWith("filesblurred_background_image")) {
							oldF.delete();
						}
					}

					// Deletes blurred images left by other app versions before writing the new
					// one.
					list = ThemeActivity.this.getCacheDir().listFiles();
					for (File oldFile : list) {
						if (oldFile.isFile()
								&& oldFile.getName().startsWith(
										BLURRED_IMG_PATH)) {
							oldFile.delete();
						}
					}
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes the splash drawable at half width and height (a quarter of the
					// pixels) before blurring.
					options.inSampleSize = 2;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap image = BitmapFactory.decodeResource(getResources(),
							ALCUtils.getResourceId(
									"drawable",
									"background_splash"), options);
					Bitmap newImg = Blur.fastblur(ThemeActivity.this,
							image, 25, 180);
					FileLoader.storeImage(newImg, blurredImage);

					// View updates must happen on the UI thread, so the finished file path is
					// posted back.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							updateBlurBackground(blurredImage.getAbsolutePath());
						}
					});
				}
			}).start();
		} else {
			updateBlurBackground(blurredImage.getAbsolutePath());
		}
	}

	private void updateBlurBackground(String imageFilePath) {
		DisplayMetrics displayResolution = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayResolution);
		int screenWidth = displayResolution.widthPixels;
		Bitmap bmpBlurred = BitmapFactory.decodeFile(imageFilePath);
		// Scales to screen width, keeping the aspect ratio. For example, a 540x960 bitmap on a
		// 1080-pixel-wide screen becomes 1080x1920.
		bmpBlurred = Bitmap.createScaledBitmap(bmpBlurred, screenWidth, (int) (bmpBlurred.getHeight() * (float) screenWidth / bmpBlurred.getWidth()), false);
		mPasscodeOverlayImageView.setImageBitmap(bmpBlurred);
		loadingSpinner.setVisibility(View.GONE);
		mPasscodeView.setVisibility(View.VISIBLE);
	}

	private void hidePasscodeView() {
		// The spinner returns while membership and theme processing continue after a valid
		// passcode.
		loadingSpinner.setVisibility(View.VISIBLE);
		mPasscodeView.setVisibility(View.GONE);
	}

	private void showProgressDialog(String message) {
		// A new non-cancelable dialog is created for each request and kept in the field so the
		// handler and onDestroy can dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	// END PRIVATE MODE INTEGRATION

	/*
	 * Check for the notification received date diference is is with in 24 hrs
	 * or not.
	 */
	private boolean isReceivedNotificationWithIn24Hrs(String notificationDate) {
		// The date is Unix seconds. It is turned into a Date and back to seconds, then compared
		// with the current time. For example, now = 1000000 and notification = 950000 gives diff
		// 50000, which is within 86400 (one day), so true. An empty string returns false, a future
		// time gives a negative diff and returns true, and non-numeric text makes Long.valueOf
		// throw.
		if (notificationDate.length() > 0) {
			Date cDate = new Date();
			Date nDate = new Date(Long.valueOf(notificationDate) * 1000);

			long currentTime = cDate.getTime() / 1000;
			long notificationTime = nDate.getTime() / 1000;

			ALCUtils.debugLog(LOGID, "Notification Date: " + nDate.toString());
			ALCUtils.debugLog(LOGID, "Current Date: " + cDate.toString());

			ALCUtils.debugLog(LOGID, "notificationTime: " + notificationTime);
			ALCUtils.debugLog(LOGID, "currentTime: " + currentTime);

			long diff = currentTime - notificationTime;

			ALCUtils.debugLog(LOGID, "diff: " + diff);
			if (diff <= 86400) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Used to retrieve the HttpConnection object.
	 * 
	 * @return mHttpConnection
	 */
	private HttpConnection getHttpConnection() {
		// Created on first use and then shared by every theme request.
		if (mHttpConnection == null) {
			mHttpConnection = new HttpConnection(this);
		}
		return mHttpConnection;
	}

	/**
	 * Used to retrieve JsonResponseParseHandler object
	 * 
	 * @return mJsonResponseParseHandler
	 */
	private JSONResponseParseHandler getJSONResponseParseHandler() {
		// Created on first use and shared by all parsing in this activity.
		if (mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(this);
		}
		return mJsonResponseParseHandler;
	}

	// Handle Exit while device back button is clicked.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ALCUtils.debugLog(LOGID, "onKeyDown()");
		// Before API level 5, back is detected here and passed to onBackPressed. On newer levels
		// the framework calls onBackPressed itself.
		if ((Build.VERSION.SDK_INT) < Build.VERSION_CODES.ECLAIR) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& event.getRepeatCount() == 0) {
				// Take care of calling this method on earlier versions of
				// the platform where it doesn't exist.
				onBackPressed();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// This will be called either automatically for you on 2.0
		// or later, or by the code above on earlier versions of the
		// platform.
		ALCUtils.debugLog(LOGID, "onBackPressed()");
		// super is never called, so back does nothing unless the expired or error view is showing,
		// in which case it asks before exiting.
		if (shouldShowExitAlert) {
			displayApplicationExitAlert();
		}
		return;
	}

	/**
	 * Shows an alert dialog asking the user to confirm leaving the
	 * application.
	 */
	private void displayApplicationExitAlert() {
		// OK dismisses the dialog and finishes this activity; Cancel only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(
				getString(ALCUtils.getResourceId(
						"string", "app_name")))
				.setMessage(
						"Are you sure, You want to exit from "
								+ ALCUtils.getApplicationName()
								+ " Application?")
				.setPositiveButton(ALCUtils.getResourceId(
						"string", "button_ok"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								finish();
							}
						}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.show();
	}

	@Override
	protected void onDestroy() {
		// Dismisses a passcode progress dialog that is still showing so it is not left attached to
		// a destroyed window.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * used to set the screen dimensions.
	 */
	private void setScreenDimentions() {
		// Stores the default display's pixel size in static ALCSettings fields, read elsewhere.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		ALCSettings.SCREEN_HEIGHT = height;
		ALCSettings.SCREEN_WIDTH = width;
	}

}
