/*
 * Runs the login screen and decides where the app goes next. In the demo build, a restaurant ID
 * cached from an earlier session skips straight to ThemeActivity. Otherwise the email/password
 * form is shown, and a pager of preview apps is filled from a cached JSON file and then refreshed
 * from the server. A successful login or a tap on a preview icon puts the chosen restaurant ID in
 * GlobalVariables, and startThemeActivity(true) wipes old caches when that ID differs from the
 * saved one before persisting it. In the client build the screen reports the installation unless a
 * cached reply says it was already counted, then moves on; each server reply comes back through
 * its own Handler subclass.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.App;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.PreviewApp;
import com.belvinor.ui.widget.ALCViewPager;
import com.belvinor.ui.widget.CirclePageIndicator;
import com.belvinor.util.ALCLog;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.ShareUtils;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class displays Login Screen
 * 
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class LoginActivity extends FragmentActivity {

	private final String LOGID = LoginActivity.class.getSimpleName();

	private TextView mAppInfoVersion;
	private LinearLayout mLoginFieldLayout;
	private EditText mEmailField, mPasswordField;

	private ProgressDialog mProgressDialog;
	private JSONResponseParseHandler mJsonResponseParseHandler;

	private ALCViewPager mPreviewAppPager;
	private TextView mPreviewAppTitle;
	private CirclePageIndicator mPageIndicator;

	// Set by requestToGetPreviewApps before the request goes out and read by PreviewAppsHandler,
	// so the handler knows whether the pager already shows cached data.
	private boolean isPreviewAppCacheAvailable = false;
	// The cached preview-apps JSON, kept so the server reply can be compared against it for a
	// version change.
	private String cachePreviewAppsResponse = null;

	// Screen dimensions are stored before setupViews runs, because setupViews may start
	// ThemeActivity straight away and finish this screen.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ALCUtils.getResourceId("layout", "activity_login"));
		getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		getWindow().setBackgroundDrawable(null);
		setScreenDimentions();
		setupViews();
	}

	private void setupViews() {

		mLoginFieldLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "field_layout"));

		// Only the demo build with no cached restaurant ID stays on this screen; every other path
		// calls startThemeActivity.
		if (ALCSettings.IS_DEMO_APP) {

			ALCLog.d(LOGID, "This is SIMULATOR APP");
			String mPreviousLoggedRID = FileLoader
					.getCacheJSONResponseFileAsString(FileCache.LOGIN_RESTID());
			ALCUtils.debugLog(LOGID, "PreviousLoggedRID : "
					+ mPreviousLoggedRID);

			// TextUtils.isEmpty also treats a null result as empty, so a missing cache file shows
			// the form too.
			if (TextUtils.isEmpty(mPreviousLoggedRID)) {

				mLoginFieldLayout.setVisibility(View.VISIBLE);

				mEmailField = (EditText) findViewById(ALCUtils.getResourceId("id", "email_txt"));
				mPasswordField = (EditText) findViewById(ALCUtils.getResourceId("id", "pass_txt"));

				mAppInfoVersion = (TextView) findViewById(ALCUtils.getResourceId("id", "app_info_ver"));
				mAppInfoVersion.setText(getAppInfoVersion());

				mPreviewAppTitle = (TextView) findViewById(ALCUtils.getResourceId("id", "title"));
				mPreviewAppPager = (ALCViewPager) findViewById(ALCUtils.getResourceId("id", "preview_app_pager"));
				mPreviewAppPager.setOffscreenPageLimit(2);
				mPreviewAppPager.setClipToPadding(false);
				mPageIndicator = (CirclePageIndicator) findViewById(ALCUtils.getResourceId("id", "circlePageIndicator"));
				mPageIndicator.setFillColor(Color.BLACK);

				// Prefills the email with the last saved Username; the empty default leaves the
				// field blank.
				String previousLoggedInUserEmail = ALCUtils
						.getSharedPreference().getString(
								"Username", "");
				if (!TextUtils.isEmpty(previousLoggedInUserEmail)) {
					mEmailField.setText(previousLoggedInUserEmail);
				}

				// Get the Preview Apps from server
				requestToGetPreviewApps();

			} else {
				// startThemeActivity(false) skips the ID comparison and re-saving, since this ID
				// was itself read from the saved file.
				ALCUtils.debugLog(LOGID, "Getting RestId from cache file");
				GlobalVariables.getInstance().setRestaurantId(
						mPreviousLoggedRID);
				startThemeActivity(false);
			}

		} else {
			ALCLog.d(LOGID, "This is CLIENT APP");

			// Add the installation count on server
			trackAppInstallationCount();

			// The next screen starts right after the count request is sent; AppInstallHandler
			// still receives the reply.
			startThemeActivity(false);
		}
	}

	// Reads mEmailField and mPasswordField, which setupViews assigns only in the demo path with no
	// cached ID.
	public void onLoginClick(View v) {

		// Hide the keyboard
		ALCUtils.closeSoftKeyboard(this, getCurrentFocus());

		String emailStr = mEmailField.getText().toString().trim();
		String passwordStr = mPasswordField.getText().toString().trim();

		if (!(TextUtils.isEmpty(emailStr)) && !(TextUtils.isEmpty(passwordStr))) {

			// Username is stored before the request, so it is prefilled next time even if the
			// login fails.
			ALCUtils.setStringPreference("Username",
					emailStr);
			requestForUserAuthenticationToGetRestaurantID(emailStr, passwordStr);

		} else {
			// If either field is empty after trimming, LOGIN_FIELD is shown and no request is sent.
			AlertUtils.showToast(LoginActivity.this, AlertUtils.LOGIN_FIELD);
		}
	}

	private void requestForUserAuthenticationToGetRestaurantID(String email,
			String password) {

		// The dialog is not cancelable, so it stays until LoginHandler dismisses it on success, no
		// network or error.
		showProgressDialog("Validating...");
		List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);
		mPostData.add(new BasicNameValuePair("email", email));
		mPostData.add(new BasicNameValuePair("pw", password));

		HttpConnection mHttpConnection = new HttpConnection(
				new LoginHandler(), this);

		mHttpConnection.post(String.format("%sv2/get_rid.php",
				ALCSettings.API_SERVER_URL), mPostData);
	}

	// Message.what selects the outcome; codes other than the three listed do nothing.
	private class LoginHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case HttpConnection.DID_SUCCEED:

				String response = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Login: ---\n" + response
						+ "\n---End---");

				// Success is decided afterwards by whether GlobalVariables holds a non-empty
				// restaurant ID once the reply has been parsed.
				getJSONResponseParseHandler().parseLoginResponse(response);

				if (!TextUtils.isEmpty(GlobalVariables.getInstance()
						.getRestaurantId())) {
					dismissProgressDialog();
					// true makes startThemeActivity compare the new ID with the saved one and
					// persist it.
					startThemeActivity(true);
				} else {
					dismissProgressDialog();
					AlertUtils.showToast(LoginActivity.this, AlertUtils.LOGIN_ERROR);
				}
				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				dismissProgressDialog();
				AlertUtils.showToast(LoginActivity.this, AlertUtils.NO_NETWORK);
				break;

			case HttpConnection.DID_ERROR:
				dismissProgressDialog();
				AlertUtils.showToast(LoginActivity.this, AlertUtils.SERVER_ERROR);
				break;
			}
		}
	}

	/**
	 * This method starts the ThemeActivity
	 */
	private void startThemeActivity(boolean clearCache) {

		// Order matters: clearOldCacheOnNewRestaurantID compares against the RestaurantID
		// preference and may clear every preference, so Username and the new ID are written only
		// after it; written earlier, the new ID would be compared with itself and a clear would
		// erase both. Example: saved ID A, new ID B clears prefs and caches, then saves Username
		// and B; logging in as A again clears nothing.
		if (clearCache) {

			// If the previous Restaurant ID is not same, then clear all old
			// cache of the data and save the new RID
			clearOldCacheOnNewRestaurantID();

			// Save the username in local preference
			ALCUtils.setStringPreference("Username",
					mEmailField.getText().toString().trim());

			// Save the RestaurantID in local preference
			ALCUtils.setStringPreference("RestaurantID",
					GlobalVariables.getInstance().getRestaurantId());
			// Also writes the ID to the LOGIN_RESTID file, which setupViews reads on the next
			// launch to skip the login form.
			FileLoader.cacheJSONResponseAsFile(GlobalVariables.getInstance()
					.getRestaurantId(), FileCache.LOGIN_RESTID());
		}

		Intent themeIntent = new Intent(this, ThemeActivity.class);
		themeIntent.putExtra("tablet", true);
		startActivity(themeIntent);

		// finish removes this screen from the back stack, so Back from ThemeActivity does not
		// return to login.
		finish();
	}

	private void requestToGetPreviewApps() {

		// Cached data is shown first so the pager fills without waiting; the server request is
		// still sent every time.
		cachePreviewAppsResponse = FileLoader
				.getCacheJSONResponseFileAsString(FileCache.PREVIEW_APPS());

		if (!(TextUtils.isEmpty(cachePreviewAppsResponse))) {
			isPreviewAppCacheAvailable = true;
			setPreviewAppInfoToPager(getParsedPreviewApps(cachePreviewAppsResponse));
		} else {
			isPreviewAppCacheAvailable = false;
		}

		HttpConnection mHttpConnection = new HttpConnection(
				new PreviewAppsHandler(), this);
		mHttpConnection.get(String.format("%sv2/simulator/template_accounts.php",
				ALCSettings.API_SERVER_URL));
	}

	// Only DID_SUCCEED changes anything; on error or any other code the pager keeps what the cache
	// showed, or stays empty.
	private class PreviewAppsHandler extends Handler {

		@Override
		public void handleMessage(Message message) {

			switch (message.what) {
			case HttpConnection.DID_SUCCEED:

				String response = (String) message.obj;
				ALCLog.d(LOGID, "---PreviewApps---\n" + response + "\n---End---");

				if (isPreviewAppCacheAvailable) {

					// With cached data already on screen, the file is rewritten and the pager
					// rebuilt only when isServerAndCacheVersionSame reports a difference.
					if (!getJSONResponseParseHandler()
							.isServerAndCacheVersionSame(response,
									cachePreviewAppsResponse)) {

						ALCLog.d(LOGID, "Preview app response version changed");

						FileLoader.cacheJSONResponseAsFile(response,
								FileCache.PREVIEW_APPS());
						setPreviewAppInfoToPager(getParsedPreviewApps(response));
					}

				} else {

					// Without a cache, the first successful reply is saved for the next launch and
					// shown.
					FileLoader.cacheJSONResponseAsFile(response,
							FileCache.PREVIEW_APPS());
					setPreviewAppInfoToPager(getParsedPreviewApps(response));
				}

				break;

			case HttpConnection.DID_ERROR:
				ALCLog.d(LOGID, "Preview apps request error");
				break;
			}
		}
	}

	// Parse the Preview Apps JSON response
	private PreviewApp getParsedPreviewApps(String response) {

		// Returns null for empty input or when Jackson cannot map the text;
		// setPreviewAppInfoToPager ignores null.
		PreviewApp mPreviewApp = null;

		// Ignore unknown JSON properties
		ObjectMapper objectMapper = new ObjectMapper();
		// Unknown JSON fields are skipped instead of failing the whole parse.
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		if (!TextUtils.isEmpty(response)) {

			try {
				mPreviewApp = objectMapper.readValue(response,
						PreviewApp.class);

			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mPreviewApp;
	}

	private void setPreviewAppInfoToPager(PreviewApp previewApp) {

		// Nothing changes when parsing failed or showApps is false; the pager keeps any earlier
		// adapter.
		if (previewApp != null && previewApp.showApps) {

			// The width helper gets the total app count, which it also uses to switch paging on or
			// off.
			PreviewAppPagerAdapter mPreviewAppPagerAdapter = new PreviewAppPagerAdapter(
					getArrangedList(previewApp.apps),
					setPreviewAppPagerItemWidth(previewApp.apps.size()));
			mPreviewAppPager.setAdapter(mPreviewAppPagerAdapter);
			// The indicator is rebound to each new adapter so its dot count matches the page
			// count.
			mPageIndicator.setViewPager(mPreviewAppPager);
			mPageIndicator.notifyDataSetChanged();

			mPreviewAppTitle.setText(previewApp.title);
		}
	}

	/**
	 * This is to set the viewpager arguments
	 * 
	 * @param apps
	 */
	private ArrayList<ArrayList<App>> getArrangedList(ArrayList<App> apps) {

		// Splits apps into pages of up to four in list order, starting a new page at every index
		// divisible by four. Example: 10 apps give pages of 4, 4 and 2 (indices 0–3, 4–7, 8–9); an
		// empty list gives no pages. This four must stay in step with the four in
		// setPreviewAppPagerItemWidth.
		final int numOfItemsPerPage = 4;
		ArrayList<ArrayList<App>> appList = new ArrayList<ArrayList<App>>();

		// Sort apps as arrays of [numOfItemsPerPage] elements
		int size = apps.size();
		ArrayList<App> pageItemList = null;

		for (int i = 0; i < size; i++) {

			if (i % numOfItemsPerPage == 0) {
				pageItemList = new ArrayList<App>();
				appList.add(pageItemList);
			}

			pageItemList.add(apps.get(i));
		}
		return appList;
	}

	// Set the width to Pager
	private int setPreviewAppPagerItemWidth(int size) {

		// Divide the screen full width with number of items to display per page
		final int gapBetweenImages = getResources().getDimensionPixelSize(
				ALCUtils.getResourceId("dimen", "apps_viewpager_margin"));
		// From API 17 the real display size, system bars included, is used; older devices fall
		// back to getWidth.
		Display display = getWindowManager().getDefaultDisplay();

		int imgScrollViewfullWidth = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Point p = new Point();
			display.getRealSize(p);
			imgScrollViewfullWidth = p.x;
		} else {
			imgScrollViewfullWidth = display.getWidth();
		}

		final int iteNum = 4;
		// Each of four slots gets an equal share of the width after one gap per slot: width 1080
		// px and gap 20 px give (1080 − 80) / 4 = 250 px. Integer division drops any remainder.
		int pageWidth = (imgScrollViewfullWidth - (gapBetweenImages * iteNum))
				/ iteNum;

		// Four or fewer apps fit on one page, so swiping is switched off.
		if (size <= 4) {
			mPreviewAppPager.setPagingEnabled(false);
		} else {
			mPreviewAppPager.setPagingEnabled(true);
		}

		// Becomes both width and height of every icon frame in PreviewAppFragment.
		return pageWidth;
	}

	/*
	 * Track the installation count and save the response in cache
	 */
	private String installationCacheResponse;

	// Only null counts as no cache here; any non-null text, even empty, goes to
	// parseAndCheckIsAppInstalled, and a false result sends the request again.
	private void trackAppInstallationCount() {

		ALCUtils.debugLog(LOGID, "trackAppInstallationCount()");

		installationCacheResponse = FileLoader
				.getCacheJSONResponseFileAsString(FileCache.INSTALLATION_JSON());

		if (installationCacheResponse != null) {
			ALCUtils.debugLog(LOGID, "Installation cache exits");

			ALCUtils.debugLog(LOGID, installationCacheResponse);

			if (!getJSONResponseParseHandler().parseAndCheckIsAppInstalled(
					installationCacheResponse)) {
				requrestForAppInstallationCount();
			} else {
				ALCUtils.debugLog(LOGID, "Already logged the app install count");
			}

		} else {
			requrestForAppInstallationCount();
		}
	}

	/*
	 * This method is to request to get the app installation track count
	 */
	private void requrestForAppInstallationCount() {

		// The query carries the restaurant ID from GlobalVariables, the device ID and os=android.
		HttpConnection mHttpConnection = new HttpConnection(
				new AppInstallHandler(), getApplicationContext());
		mHttpConnection.get(String.format("%sv2/appCount.php?rid=%s&udid=%s&os=android",
				ALCSettings.API_SERVER_URL, GlobalVariables.getInstance()
						.getRestaurantId(), ALCUtils.getDeviceID()));
	}

	// Caches only a non-empty successful reply, which lets trackAppInstallationCount skip the
	// request on later launches; other codes are ignored.
	private class AppInstallHandler extends Handler {

		@Override
		public void handleMessage(Message message) {

			switch (message.what) {
			case HttpConnection.DID_SUCCEED:

				String response = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---AppInstallation: ---\n" + response
						+ "\n---End---");

				if (!TextUtils.isEmpty(response)) {

					FileLoader.cacheJSONResponseAsFile(response,
							FileCache.INSTALLATION_JSON());
				}
				break;

			default:
				break;
			}

		}
	}

	/*
	 * Delete all the old cached data if the Restaurant id is changed for the
	 * simulator app
	 */
	private void clearOldCacheOnNewRestaurantID() {

		// The empty default makes a first login always count as a change; the comparison ignores
		// case, so IDs differing only in letter case count as the same.
		String oldRestId = ALCUtils.getSharedPreference().getString(
				"RestaurantID", "");

		if (!GlobalVariables.getInstance().getRestaurantId()
				.equalsIgnoreCase(oldRestId)) {
			ALCUtils.debugLog(LOGID, "---Change in RestuarantID---");
			ALCUtils.debugLog(LOGID, "---Clearing old Cache---");

			// ShareUtils data, all preferences, images, JSON files and global data are cleared
			// together, so nothing from the previous restaurant is kept.
			ShareUtils.clearFBInfo(this);
			ALCUtils.clearAllSharedPreferences(getApplicationContext());
			clearAllCacheData();
		}
	}

	/*
	 * Clear all the cache data, when ever Restaurant ID is changed
	 */
	private void clearAllCacheData() {

		ALCUtils.debugLog(LOGID, "clearAllCacheData()");

		ImageLoader.getInstance().clearCompleteApplicationData();
		// Delete the file from cache
		FileLoader.clearJSONFileCache();
		// Clear the Global variables
		GlobalVariables.getInstance().clearAllData();
	}

	/*
	 * Implementation of FragmentPageAdapter for preview apps
	 */
	private class PreviewAppPagerAdapter extends FragmentPagerAdapter {

		/**
		 * One inner list per page, as built by getArrangedList.
		 */
		private ArrayList<ArrayList<App>> mApps = null;
		private int pageWidth;

		public PreviewAppPagerAdapter(ArrayList<ArrayList<App>> apps,
				int aPageWidth) {

			super(getSupportFragmentManager());

			mApps = apps;
			pageWidth = aPageWidth;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a fresh fragment whose arguments carry that page's apps and the
			// shared icon width.
			return PreviewAppFragment.newInstance(mApps.get(position), pageWidth);
		}

		@Override
		public int getCount() {
			return mApps != null ? mApps.size() : 0;
		}
	}

	/*
	 * Preview apps fragment
	 */
	public static class PreviewAppFragment extends Fragment {

		/**
		 * Bundle keys used by newInstance and read back in onCreateView.
		 */
		public static final String KEY_APPS = "key.apps";
		public static final String KEY_IMAGE_WIDTH = "key.image.width";

		public DisplayImageOptions mImageOptions;

		/**
		 * Data travels in the argument Bundle, because a fragment recreated by the system is
		 * rebuilt with its no-argument constructor and only its saved arguments.
		 */
		public static PreviewAppFragment newInstance(ArrayList<App> apps,
				int imageWidth) {
			Bundle bundle = new Bundle();

			bundle.putSerializable(KEY_APPS, apps);
			bundle.putInt(KEY_IMAGE_WIDTH, imageWidth);

			PreviewAppFragment newFragment = new PreviewAppFragment();
			newFragment.setArguments(bundle);

			return newFragment;
		}

		/**
		 * Runs on every construction, including system recreation, so image options are always
		 * set.
		 */
		public PreviewAppFragment() {
			mImageOptions = ALCUtils.getRoundImageOptions();
		}

		/**
		 * Fills pre-laid-out slots of preview_app_item by position, so the layout's child order is
		 * a contract: main_container child j is an item whose child 0 is a FrameLayout
		 * (ProgressBar at 0, ImageView at 1) and child 1 the name TextView. main_container needs
		 * at least as many children as the page has apps; extra slots stay as inflated.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View view = inflater.inflate(ALCUtils.getResourceId("layout", "preview_app_item"), container, false);

			LinearLayout mainContainer = (LinearLayout) view
					.findViewById(ALCUtils.getResourceId("id", "main_container"));
			@SuppressWarnings("unchecked")
			ArrayList<App> pageItemList = (ArrayList<App>) getArguments()
					.getSerializable(KEY_APPS);
			final int imageWidth = getArguments().getInt(KEY_IMAGE_WIDTH);

			int itemSize = pageItemList.size();

			for (int j = 0; j < itemSize; j++) {

				// Get the views
				LinearLayout mItemContainer = (LinearLayout) mainContainer.getChildAt(j);
				FrameLayout mImageContainer = (FrameLayout) mItemContainer.getChildAt(0);
				ImageView mAppIcon = (ImageView) mImageContainer.getChildAt(1);
				final ProgressBar mProgressBar = (ProgressBar) mImageContainer
						.getChildAt(0);
				TextView mAppName = (TextView) mItemContainer.getChildAt(1);

				// Get the App info
				App app = pageItemList.get(j);

				// Square frame sized by the width from setPreviewAppPagerItemWidth.
				mImageContainer.setLayoutParams(new LinearLayout.LayoutParams(
						imageWidth, imageWidth));
				mProgressBar.setVisibility(View.VISIBLE);

				// Set the Preview apps info
				mAppName.setText(app.label);
				// The rid tag is read back by the click listener below.
				mAppIcon.setTag(app.rid);
				// Only onLoadingComplete hides the spinner; the other callbacks do nothing.
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(app.icon, mAppIcon,
						mImageOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								mProgressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});

				// A tap takes that app's restaurant ID and continues as after a login, clearing
				// caches if it differs from the saved ID. getActivity() is cast to LoginActivity,
				// so the fragment must be hosted by this activity.
				mAppIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						String rid = (String) view.getTag();

						// Setting the new Restaurant ID
						GlobalVariables.getInstance().setRestaurantId(rid);

						((LoginActivity) getActivity())
								.startThemeActivity(true);
					}
				});
			}

			return view;
		}
	}

	/*
	 * This returns the Jackson enabled JSON Response handler class instance
	 */

	private JSONResponseParseHandler getJSONResponseParseHandler() {

		// Created on first use and reused for every later parse.
		if (mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(this);
		}

		return mJsonResponseParseHandler;
	}

	/**
	 * Progress dialog helper functions
	 */
	private void showProgressDialog(String message) {

		// Each call builds a new dialog and replaces the field, so dismissProgressDialog reaches
		// only the latest one.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		// The null check covers onDestroy before any dialog was shown.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/*
	 * To set the Screen Height and Width
	 */
	public void setScreenDimentions() {
		// Writes the display size into static ALCSettings fields that other code can read.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		ALCSettings.SCREEN_HEIGHT = displaymetrics.heightPixels;
		ALCSettings.SCREEN_WIDTH = displaymetrics.widthPixels;
	}

	/**
	 * This method gets the app version shown in the app info on the Login
	 * screen
	 */
	private String getAppInfoVersion() {

		String appVersion = ALCUtils.getCurrentApplicationVersion();
		String serverStatus = "Live";

		// Produces the fixed label Live, a colon, then the version name.
		return String.format("%s : %s", serverStatus, appVersion);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
	}

	@Override
	protected void onDestroy() {
		// Dismissed before destruction so no dialog window outlives the activity.
		dismissProgressDialog();
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
	}
}
