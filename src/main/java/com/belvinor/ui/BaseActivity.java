/*
 * Provides the shared screen frame for the app's activities: a toolbar, a left and a right sliding
 * menu, an optional bottom tab bar and optional swipeable tabs, all arranged according to the
 * ThemeInfo layout string ("left_sliding", "freestyle" or "tabs"). onCreate first restores global
 * state from a saved bundle, then builds the menus, the location client and the views, writes
 * badge counts onto Tab objects, and finally picks the menu mode from the layout and from the tab
 * type in the launching intent. Moving between tabs starts a new activity whose extras carry the
 * chosen Tab, its title, type and position, and the current activity usually finishes. Shared
 * state lives in the GlobalVariables singleton and in static ALCSettings fields, and the location
 * client is connected in onStart and onResume and disconnected in onStop.
 */
package com.belvinor.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.BelviNorApplication;
import com.belvinor.GlobalVariables;
import com.belvinor.NotificationHandler;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.EasyTracker;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.Rss;
import com.belvinor.parse.ShareData;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.service.PuttiLocationService;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.ui.widget.SlidingTabLayout;
import com.belvinor.ui.widget.slidemenu.SlidingFragmentActivity;
import com.belvinor.ui.widget.slidemenu.SlidingMenu;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.ShareUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses change back-button and navigation-icon behaviour through isRootActivity and
 * isFreestyleActivity. This instance also receives the connection callbacks of the location
 * GoogleApiClient.
 */
public class BaseActivity extends SlidingFragmentActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	public static final String LOGID = BaseActivity.class.getSimpleName();

	protected static final String PORTRAIT = "portrait";
	protected static final String LANDSCAPE = "landscape";
	protected static final String OS = "Android";

	/**
	 * Intent extra keys. startRequiredActivity and startMoreTabActivity write them, and the
	 * launched activity reads them back in onCreate, onStart, createTabs and onBackPressed.
	 */
	public static final String TAB_NAME = "tab_name";
	public static final String TAB_TYPE = "tab_type";
	public static final String TAB_POSITION = "tab_position";
	public static final String IS_FROM_MORE = "is_from_more";
	public static final String LEFT_SLIDEMENU_STATE = "left_slidemenu_state";

	/**
	 * Request code passed to GooglePlayServicesUtil.getErrorDialog in servicesConnected.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private AlertDialog mLocationAlertDialog;
	private LocationManager mLocationManager;
	/**
	 * Static, so it is shared by every instance in the process. Once any activity has shown the
	 * GPS alert, no later activity shows it again until the process restarts.
	 */
	private static boolean hasShownGpsAlert = false;
	/**
	 * Defaults to true. It decides what back does in the left_sliding layout, and whether the
	 * toolbar shows no icon or a back arrow when the slide-menu button is turned off.
	 */
	protected boolean isRootActivity = true;
	/**
	 * When true, back in the freestyle layout asks to exit, and startRequiredActivity leaves this
	 * activity running instead of finishing it.
	 */
	protected boolean isFreestyleActivity = false;

	private RelativeLayout mainLayout;
	/**
	 * Subclass content is inflated into this container by addActivityLayout.
	 */
	public FrameLayout mViewContainer;
	private LinearLayout mTabBar;
	private ThemeInfo mThemeInfo;
	private ALCToolbar mToolbar;

	/**
	 * Set as both image URLs of the synthetic More tab built by getMoreTabObj.
	 */
	private static final String MORE_TAB_IMAGE_URL = "more.tab.image.url";

	/**
	 * Built in initLocationClient without connecting. It connects in onStart and onResume and
	 * disconnects in onStop, so getLocation only gets a fresh fix while the activity is started.
	 */
	private GoogleApiClient mLocationClient;
	/**
	 * Created on first use by getHttpConnection.
	 */
	private HttpConnection mHttpConnection;
	/**
	 * Created on first use by getJSONResponseParseHandler; restoreInstanceState may create it
	 * during onCreate.
	 */
	private JSONResponseParseHandler mJsonResponseParseHandler;

	// SHARE -
	public static final String SHARE_SMS_EMAIL_BODY = "I downloaded the new %s app and thought you'd like it too. Click %s to download it.";

	// Sliding tab library
	private SlidingTabLayout mSlidingTabLayout = null;
	/**
	 * Stays null until setupSlidingTabs runs, and setSlidingTabCount dereferences both this field
	 * and the tab strip, so it must not be called before that setup.
	 */
	private ViewPager mViewPager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(LOGID, "onCreate()");
		// The layout must be inflated before any findViewById call below; the toolbar and every
		// view that setupViews looks up come from it.
		setContentView(ALCUtils.getResourceId("layout", "activity_base"));
		mToolbar = (ALCToolbar) findViewById(ALCUtils.getResourceId("id", "toolbar_base"));
		// The saved bundle is applied before mThemeInfo is read on the next step, so the restored
		// theme in GlobalVariables is the one this activity uses after process recreation.
		if (savedInstanceState != null) {
			ALCUtils.debugLog(LOGID, "onCreate-Restoring from savedState");
			restoreInstanceState(savedInstanceState);
		}
		mThemeInfo = GlobalVariables.getInstance().getThemeInfo();

		// Initialize Sliding menu
		initSlidingMenu();

		// Initialize location client
		initLocationClient();

		// Initialize widgets
		setupViews();

		// Update notification badges
		{
			// Badge counts are stored on the Tab objects before createTabs reads them, so the
			// bottom bar shows current values when it is first drawn.
			setAndUpdateNotificationBadges();
			setAndUpdateVersionBadges();
		}

		GlobalVariables.getInstance().setCurrentInterfaceType(
				mThemeInfo.getLayout());
		// left_sliding and freestyle get both menus plus the toolbar menu button. tabs builds the
		// bottom bar and turns off swipe-to-open. Any other layout string leaves the menu mode
		// unchanged.
		if (mThemeInfo.getLayout().equalsIgnoreCase("left_sliding")
				|| mThemeInfo.getLayout().equalsIgnoreCase("freestyle")) {
			getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
			enableLeftSlideMenuHeaderButton(true);
		} else if (mThemeInfo.getLayout().equalsIgnoreCase("tabs")) {
			createTabs();
			getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
			disableSlidingMenuTouch();
		}

		// Runs after the menu setup, so the push prompt opens over a fully built screen.
		checkIsFirstRunAndShowAlert();

		// Tab-type rules in configureSlidingMenu can override the mode set just above. For
		// example, a "Coupon" screen in left_sliding keeps LEFT_RIGHT mode but loses swipe.
		if (getIntent().getStringExtra(TAB_TYPE) != null) {
			configureSlidingMenu(getIntent().getStringExtra(TAB_TYPE));
		}

		// Track page view
		String tabTitle = getIntent().getStringExtra(TAB_NAME);
		ALCUtils.debugLog(LOGID, "tabTitle is:%s" + tabTitle);
		// The title is null when the intent has no TAB_NAME extra. The page view is tracked only
		// when a title is present.
		getToolbar().setHeaderTitle(tabTitle);
		if (tabTitle != null) {
			GAUtils.trackPageView(tabTitle);
		}
	}

	/**
	 * Must run after setContentView. applyThemeToViews needs both mainLayout and mToolbar to be
	 * non-null.
	 */
	private void setupViews() {
		mainLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId("id",
				"main_layout"));
		mViewContainer = (FrameLayout) findViewById(ALCUtils.getResourceId("id",
				"view_containter"));
		mTabBar = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "tab_bar"));

		applyThemeToViews();
	}

	/**
	 * Saves the restaurant id, the demo flag and the theme from global state. restoreInstanceState
	 * reads back the same three keys, so all of them survive the process being killed.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
		outState.putString("RestaurantID", GlobalVariables
				.getInstance().getRestaurantId());
		outState.putBoolean("is_DemoApp", ALCSettings.IS_DEMO_APP);
		outState.putParcelable("themeInfo", GlobalVariables
				.getInstance().getThemeInfo());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Writes the saved values back into GlobalVariables and ALCSettings. It then asks the parse
	 * handler to update the theme and copies the theme's settings into ALCSettings, so later code
	 * sees the same configuration as before the restart.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			GlobalVariables.getInstance().setRestaurantId(
					savedInstanceState.getString("RestaurantID"));
			ALCSettings.IS_DEMO_APP = savedInstanceState
					.getBoolean("is_DemoApp");
			// Update theme info and ALC settings
			GlobalVariables.getInstance().setThemeInfo(
					(ThemeInfo) savedInstanceState
							.getParcelable("themeInfo"));
			// Must follow setThemeInfo, because both this call and updateAppContants read the
			// theme that was just restored.
			getJSONResponseParseHandler().updateThemeInfo();
			updateAppContants(GlobalVariables.getInstance().getThemeInfo());

			savedInstanceState.remove("RestaurantID");
			savedInstanceState.remove("is_DemoApp");
			savedInstanceState.remove("themeInfo");
		}
	}

	protected View getTabBarView() {
		return mTabBar;
	}

	/*
	 * Sliding Menu Initialization..
	 */
	private void initSlidingMenu() {
		// Left Sliding Menu
		getSlidingMenu().setShadowWidthRes(
				ALCUtils.getResourceId("dimen", "shadow_width"));
		// Sets the look of both menus. Each open and close listener hides the soft keyboard, so a
		// focused text field does not keep the keyboard up over a menu.
		getSlidingMenu().setShadowDrawable(
				ALCUtils.getResourceId("drawable", "shadow"));
		getSlidingMenu().setSecondaryShadowDrawable(
				ALCUtils.getResourceId("drawable", "shadowright"));
		getSlidingMenu().setBehindOffsetRes(
				ALCUtils.getResourceId("dimen", "slidingmenu_offset"));
		getSlidingMenu().setFadeDegree(0.35f);
		getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				hideSoftKeyboard();
			}
		});

		getSlidingMenu().setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				hideSoftKeyboard();
			}
		});

		getSlidingMenu().setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				hideSoftKeyboard();
			}
		});

		// The behind view has to exist before a fragment is placed into its menu_frame_left
		// container. The tags "left_menu" and "right_menu" are how every other method finds these
		// fragments.
		setBehindContentView(ALCUtils.getResourceId("layout",
				"menu_frame_left"));
		FragmentTransaction t1 = this.getSupportFragmentManager()
				.beginTransaction();
		Fragment left_menu_fragment = new LeftMenuListFragment();
		t1.replace(ALCUtils.getResourceId("id", "menu_frame_left"),
				left_menu_fragment, "left_menu");
		// commit schedules the transaction instead of running it at once, so the fragment is found
		// by its tag only once pending transactions have executed.
		t1.commit();

		// set the Right Sliding Menu
		getSlidingMenu().setSecondaryMenu(
				ALCUtils.getResourceId("layout", "menu_frame_right"));
		FragmentTransaction t2 = this.getSupportFragmentManager()
				.beginTransaction();
		Fragment rightSlideFrag = new RightSlideMenuListFragment();
		t2.replace(ALCUtils.getResourceId("id", "menu_frame_right"),
				rightSlideFrag, "right_menu");
		t2.commit();
	}

	/**
	 * With TOUCHMODE_NONE a swipe no longer opens a menu; it opens only through toggle or
	 * showSecondaryMenu.
	 */
	public void disableSlidingMenuTouch() {
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	/**
	 * Lets a swipe anywhere on the content open a menu.
	 */
	public void enableSlidingMenu() {
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/**
	 * LEFT mode makes the right menu unreachable.
	 */
	public void enableLeftSlidingMenu() {
		getSlidingMenu().setMode(SlidingMenu.LEFT);
	}

	public void enableLeftAndRightSlidingMenu() {
		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
	}

	public void slideMenuToggle() {
		toggle();
	}

	/**
	 * The keyboard is hidden first, so it does not stay on screen above the right menu.
	 */
	public void showRightSlideMenu() {
		hideSoftKeyboard();
		getSlidingMenu().showSecondaryMenu();
	}

	/**
	 * Does nothing when no view has focus. Otherwise it clears the focus and hides the keyboard
	 * using that view's window token.
	 */
	public void hideSoftKeyboard() {
		View view = this.getCurrentFocus();
		if (view != null) {
			view.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Finds the right menu fragment by the tag set in initSlidingMenu and passes the RSS selection
	 * and list to it.
	 */
	public void setRightSlideRSSInfo(String selectionID, List<Rss> rssList) {
		ALCUtils.debugLog(LOGID, "setRightSlideRSSInfo()");
		RightSlideMenuListFragment rsMenuListFragment = (RightSlideMenuListFragment) getSupportFragmentManager()
				.findFragmentByTag("right_menu");
		rsMenuListFragment.setAndUpdateRSSInfoToRightSlideMenu(selectionID,
				rssList);

	}

	public void setRightSlideWPInfo(String selectionID,
			List<HashMap<String, String>> categoryList) {
		ALCUtils.debugLog(LOGID, "setRightSlideWPInfo()");
		RightSlideMenuListFragment rsMenuListFragment = (RightSlideMenuListFragment) getSupportFragmentManager()
				.findFragmentByTag("right_menu");
		// When no fragment carries the tag, the WordPress category update is skipped.
		if (rsMenuListFragment != null)
			rsMenuListFragment.setAndUpdateWPInfoToRightSlideMenu(selectionID,
					categoryList);
	}

	/**
	 * Colours come from static ALCSettings, so they reflect whatever theme was loaded there before
	 * this activity was created.
	 */
	private void applyThemeToViews() {
		mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);
		mToolbar.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
	}

	/**
	 * For subclasses whose layout has view_pager and sliding_tabs. The adapter creates no pages:
	 * it hands back the pager's existing child views. The strip spreads its tabs evenly and takes
	 * its titles from the callback.
	 */
	protected void setupSlidingTabs(int count, final SlidingTabInterface callback) {
		// Setup view pager
		final TabViewPagerAdapter viewPagerAdapter = new TabViewPagerAdapter(
				callback);

		mViewPager = (ViewPager) findViewById(ALCUtils.getResourceId("id",
				"view_pager"));
		mViewPager.setAdapter(viewPagerAdapter);

		// Setup sliding tab layout
		mSlidingTabLayout = (SlidingTabLayout) findViewById(ALCUtils.getResourceId("id",
				"sliding_tabs"));
		mSlidingTabLayout
				.setCustomTabView(
						ALCUtils.getResourceId("layout",
								"tab_indicator_simple"),
						ALCUtils.getResourceId("id", "title"));
		mSlidingTabLayout.setDistributeEvenly(true);

		// Attach ViewPager to the sliding tabs
		mSlidingTabLayout.setViewPager(mViewPager);

		// Set accessibiliy label for tabs
		mSlidingTabLayout.setContentDescription(callback.titleForTab(0));
		// Sets the page count and attaches the strip again so it builds its tab views for that
		// count.
		setSlidingTabCount(count);

		mSlidingTabLayout.setSelectedIndicatorColors(ALCSettings.HEADER_COLOR);
		mSlidingTabLayout.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
	}

	/**
	 * The tab strip is shown only when there is more than one page: a count of 1 gives GONE and a
	 * count of 3 gives VISIBLE.
	 */
	protected void setSlidingTabCount(int count) {
		TabViewPagerAdapter adapter = (TabViewPagerAdapter) mViewPager
				.getAdapter();
		adapter.setCount(count);
		mSlidingTabLayout.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
		// Attaching the pager again makes the strip rebuild its tab views from the adapter's new
		// count.
		mSlidingTabLayout.setViewPager(mViewPager);
	}

	/**
	 * Only builds the client. Connecting waits for onStart and onResume. The LocationManager is
	 * used only to check whether providers are enabled.
	 */
	private void initLocationClient() {
		mLocationClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Handle notification if exists.
		if (ALCUtils.getSharedPreference().getInt(
				"NOTIFICATION_PENDING", 0) > 0
				&& !(((BelviNorApplication) getApplicationContext()) == null)) {
			NotificationHandler alcNotificationHandler = new NotificationHandler();
			alcNotificationHandler.handleNotification(
					((BelviNorApplication) getApplicationContext()),
					ALCUtils.restoreIntent());
			ALCUtils.setIntPreference("NOTIFICATION_PENDING", 0);
		}
		ALCUtils.debugLog(LOGID, "onStart()");
		mLocationClient.connect();
		// Update Left slide menu tab and selection.
		if (mThemeInfo.getLayout().equalsIgnoreCase("left_sliding")
				|| mThemeInfo.getLayout().equalsIgnoreCase("freestyle")) {
			// The left menu receives the current tab and any saved list state from the intent, so
			// its highlighted row and scroll position match the screen being shown.
			LeftMenuListFragment leftSlideMenuListFragment = (LeftMenuListFragment) getSupportFragmentManager()
					.findFragmentByTag("left_menu");

			leftSlideMenuListFragment.setAndUpdateLeftSlideMenuInfo(
					(Tab) getIntent().getParcelableExtra("key_tab"),
					getIntent().getParcelableExtra(LEFT_SLIDEMENU_STATE));
		}

		// Update Tab based setAndUpdateFavoriteBadges
		setAndUpdateFavoriteBadges();
	}

	/**
	 * Fills the bottom bar's existing child views with theme tabs, up to the smaller of the tab
	 * count and the view count; children beyond that keep their layout state. Each view's tag is
	 * its position, and the click listener reads it back. With five or more tabs, slot 4 becomes
	 * More. For example, with 7 tabs and 5 views, slots 0 to 3 show tabs 0 to 3, slot 4 shows
	 * More, and tabs 4 to 6 are reached through MoreActivity.
	 */
	private void createTabs() {
		mTabBar.setVisibility(View.VISIBLE);

		// More is selected by default. Slots 0 to 3 are handled before slot 4, so when one of them
		// matches the intent's tab, this flag is already false by the time More is drawn.
		boolean isMoreTabNeedSelection = true;
		final int totalTabCount = mThemeInfo.getTabsList().size();
		int totalTabViewCount = mTabBar.getChildCount();

		for (int i = 0; i < totalTabViewCount && i < totalTabCount; i++) {
			View tabView = mTabBar.getChildAt(i);
			tabView.setTag(i);
			tabView.setVisibility(View.VISIBLE);
			ImageView tabIcon = (ImageView) tabView.findViewById(ALCUtils.getResourceId(
					"id", "icon"));
			TextView tabName = (TextView) tabView.findViewById(ALCUtils.getResourceId(
					"id", "title"));
			TextView tabBadge = (TextView) tabView.findViewById(ALCUtils.getResourceId(
					"id",
					"tab_badge"));
			Tab tab = mThemeInfo.getTabsList().get(i);

			// The fifth slot becomes the "More" tab when there are five or more tabs.
			if (totalTabCount >= 5 && i == 4) {
				tabIcon.setImageResource(ALCUtils.getResourceId(
						"drawable",
						"ic_tab_moreoverflow"));

				tabName.setText(getMoreTabObj().getTitle());
				if (isMoreTabNeedSelection)
					tabView.setSelected(true);
				if (isMoreTabNeedToShowBadge()) {
					// Shows "N" when any tab from index 4 onward carries a badge.
					tabBadge.setText("N");
					tabBadge.setVisibility(View.VISIBLE);
				} else {
					tabBadge.setVisibility(View.GONE);
				}
			} else {
				/* Set properties to tabView */
				tabIcon.setImageBitmap(tab.getTabBitmap());
				tabName.setText(tab.getTitle());
				Tab selectedTab = (Tab) getIntent().getParcelableExtra(
						"key_tab");
				// A slot counts as selected only when both its type (ignoring case) and its index
				// match the tab in the intent.
				boolean isSelectedTab = (selectedTab != null
						&& tab.getType().equalsIgnoreCase(selectedTab.getType()) && tab
						.getIndex() == selectedTab.getIndex());
				if (isSelectedTab) {
					tabView.setSelected(true);
					isMoreTabNeedSelection = false;
				}
				updateTabViewBadgeIfRequired(tab, tabBadge);
			}

			tabView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position comes from the view's tag set above. With five or more tabs,
					// slot 4 opens More and every other slot opens its own tab.
					if (totalTabCount >= 5
							&& (Integer) v.getTag() == 4) {
						startMoreTabActivity();
					} else {
						startRequiredActivity((Integer) v.getTag(), false, null);
					}
				}
			});
		}

		// Update more button based on intent.
		if (getIntent().getBooleanExtra(IS_FROM_MORE, false)) {
			enableMoreHeaderButton(true);
		}
	}

	/**
	 * Scans only the tabs from index 4 upward, which are the ones behind More. With fewer than
	 * five tabs the loop never runs and the result is false. Any exception is printed and also
	 * gives false.
	 */
	private boolean isMoreTabNeedToShowBadge() {
		try {
			ArrayList<Tab> tabs = getThemeInfo().getTabsList();
			int size = tabs.size();
			for (int j = 4; j < size; j++) {
				if (tabs.get(j).getTabBadgeCount() > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True when a tab of this type, compared without case, sits at index 4 or later and so is
	 * reached through More. Any exception gives false.
	 */
	private boolean isRequiredTabInMoreView(String tabType) {
		try {
			ArrayList<Tab> tabs = getThemeInfo().getTabsList();
			int size = tabs.size();
			for (int j = 4; j < size; j++) {
				if (tabType.equalsIgnoreCase(tabs.get(j).getType())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A count of 3 shows "3", a count of 2439 shows "N", and a count of 0 or less hides the badge.
	 */
	private void updateTabViewBadgeIfRequired(Tab tab, TextView tabBadgeView) {
		if (tab.getTabBadgeCount() > 0) {
			String badgeValue = String.valueOf(tab.getTabBadgeCount());
			// 2439 marks a "new" badge rather than a count.
			if (tab.getTabBadgeCount() == 2439) {
				badgeValue = "N";
			}
			tabBadgeView.setText(badgeValue);
			tabBadgeView.setVisibility(View.VISIBLE);
		} else {
			tabBadgeView.setVisibility(View.GONE);
		}
	}

	/**
	 * The view's layout params must be LinearLayout params, otherwise the cast fails. Both sizes
	 * pass through ALCUtils.valueToDp before they are applied.
	 */
	private void setRequiredLayoutParams(int w, int h, View v) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v
				.getLayoutParams();
		params.width = ALCUtils.valueToDp(w);
		params.height = ALCUtils.valueToDp(h);
		v.setLayoutParams(params);
	}

	public ALCToolbar getToolbar() {
		return mToolbar;
	}

	/**
	 * With a null parent the root's layout_* attributes are not turned into params, so addView
	 * gives the inflated view the container's default params.
	 */
	protected void addActivityLayout(String resourceLayoutName) {
		View mListContainer = getLayoutInflater().inflate(
				ALCUtils.getResourceId("layout", resourceLayoutName),
				null);
		mViewContainer.addView(mListContainer);
	}

	protected String getCurrentLayoutType() {
		// Returns an empty string when there is no theme, so equalsIgnoreCase checks in callers
		// return false instead of throwing.
		return (mThemeInfo != null ? mThemeInfo.getLayout() : "");
	}

	protected ThemeInfo getThemeInfo() {
		return mThemeInfo;
	}

	protected void showToastMessage(int id) {
		AlertUtils.showToast(this, id);
	}

	protected void showToastMessage(String message) {
		AlertUtils.showToast(this, message);
	}

	/**
	 * When value is false, a root screen gets no navigation icon and any other screen gets a back
	 * arrow that calls onBackPressed. When value is true, the icon depends on the layout. In
	 * freestyle, a tap clears the left menu selection with "-1" and returns to FreestyleActivity;
	 * CLEAR_TOP with SINGLE_TOP reuses an existing instance instead of stacking a new one. In
	 * other layouts, a tap toggles the menu.
	 */
	protected void enableLeftSlideMenuHeaderButton(boolean value) {
		if (!value) {
			if (isRootActivity) {
				mToolbar.setNavigationIcon(null);
			} else {
				mToolbar.setNavigationIcon(ALCUtils.getResourceId(
						"drawable",
						"ic_arrow_back"));
				mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
			}
		} else {
			if (getCurrentLayoutType().equalsIgnoreCase("freestyle")) {
				mToolbar.setNavigationIcon(ALCUtils.getResourceId(
						"drawable",
						"btn_freestyle_home_new"));
			} else {
				mToolbar.setNavigationIcon(ALCUtils.getResourceId(
						"drawable",
						"btn_left_slider_new"));
			}
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (getCurrentLayoutType().equalsIgnoreCase("freestyle")) {
						((LeftMenuListFragment) getSupportFragmentManager()
								.findFragmentByTag("left_menu"))
								.setSelection("-1");
						Intent intent = new Intent(BaseActivity.this,
								FreestyleActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} else {
						toggle();
					}
				}
			});
		}
	}

	private void enableMoreHeaderButton(boolean value) {

	}

	/**
	 * position indexes the theme's tab list. A "members" tab starts the membership module and
	 * toggles the menu without opening a tab activity. For other tabs, a new activity starts when
	 * the freestyle home is showing (no key_tab), when the type differs, or when the type is the
	 * same but the index differs. Same type with the same index only toggles the menu. For
	 * example, moving from a "Photos" tab at index 0 to a "Photos" tab at index 1 makes
	 * isTabChanged true.
	 */
	public void startRequiredActivity(int position, boolean isFromMoreActivity,
			Parcelable listState) {
		Tab selectedTab = mThemeInfo.getTabsList().get(position);

		if (selectedTab.getType().equals("members")) {
			ALCUtils.startMembershipModule(this, mThemeInfo, true);
			toggle();
		} else {
			if (mThemeInfo.getLayout().equalsIgnoreCase("left_sliding")
					|| mThemeInfo.getLayout().equalsIgnoreCase("freestyle")) {
				toggle();
			}

			Tab currentTab = (Tab) getIntent().getParcelableExtra(
					"key_tab");
			boolean isFreeStyleShowing = ((currentTab == null && mThemeInfo
					.getLayout().equalsIgnoreCase("freestyle")) ? true : false);
			boolean isNotSameTab = ((currentTab != null && !selectedTab
					.getType().equalsIgnoreCase(currentTab.getType())) ? true
					: false);
			// True only when there is a current tab with the same type but a different index.
			boolean isTabChanged = ((currentTab == null
					|| !selectedTab.getType().equalsIgnoreCase(
							currentTab.getType()) || selectedTab.getIndex() == currentTab
					.getIndex()) ? false : true);

			if (isFreeStyleShowing || isNotSameTab || isTabChanged) {
				Intent intent = new Intent(this,
						NavigationUtils.getRequiredActivity(selectedTab));
				intent.putExtra(BaseActivity.TAB_NAME, selectedTab.getTitle());
				intent.putExtra(BaseActivity.TAB_TYPE, selectedTab.getType());
				intent.putExtra(BaseActivity.TAB_POSITION, position);
				intent.putExtra("key_tab", selectedTab);
				intent.putExtra(BaseActivity.IS_FROM_MORE, isFromMoreActivity);
				intent.putExtra(BaseActivity.LEFT_SLIDEMENU_STATE, listState);
				String moduleType = selectedTab.getModule();
				if (ALCUtils.isNotEmpty(moduleType)) {
					intent.putExtra("module_type", moduleType);
				}

				// In the tabs layout, a screen that was opened from More starts its next tab in a
				// fresh task, so the back stack under it is cleared.
				if (mThemeInfo.getLayout().equalsIgnoreCase("tabs")
						&& getIntent().getBooleanExtra(IS_FROM_MORE, false)) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				startActivity(intent);
				// Unless this is the freestyle home or the call came from More, the current screen
				// finishes, so switching tabs replaces it instead of stacking on top of it.
				if (isFreestyleActivity == false && isFromMoreActivity == false) {
					finish();
				}
			}
		}
	}

	/**
	 * Does nothing when the current TAB_TYPE is already "More", compared without case. A missing
	 * extra compares as different, so MoreActivity starts in a cleared task.
	 */
	private void startMoreTabActivity() {
		Tab moreTab = getMoreTabObj();
		if (!moreTab.getType().equalsIgnoreCase(
				getIntent().getStringExtra(BaseActivity.TAB_TYPE))) {
			Intent intent = new Intent(this, MoreActivity.class);
			intent.putExtra(BaseActivity.TAB_NAME, moreTab.getTitle());
			intent.putExtra(BaseActivity.TAB_TYPE, moreTab.getType());
			intent.putExtra("key_tab", moreTab);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Resolves the tab through NavigationUtils, and a null result means nothing happens. In the
	 * tabs layout, a tab that lives behind More first starts MoreActivity and then starts the
	 * target with IS_FROM_MORE set to true. The current screen finishes unless it is the freestyle
	 * home.
	 */
	public void startRequiredActivity(String tabType, int slotOrder) {
		ALCUtils.debugLog(LOGID, "startRequiredActivity()");
		Tab tab = NavigationUtils.getRequiredTab(tabType, slotOrder);
		if (tab != null) {
			boolean isFromMoreActivity = false;
			if (getCurrentLayoutType().equalsIgnoreCase("tabs")) {
				if (isRequiredTabInMoreView(tab.getType())) {
					startMoreTabActivity();
					isFromMoreActivity = true;
				}
			}
			Intent intent = new Intent(this,
					NavigationUtils.getRequiredActivity(tab));
			intent.putExtra(BaseActivity.TAB_NAME, tab.getTitle());
			intent.putExtra(BaseActivity.TAB_TYPE, tab.getType());
			intent.putExtra("key_tab", tab);
			intent.putExtra(BaseActivity.IS_FROM_MORE, isFromMoreActivity);
			String moduleType = tab.getModule();
			if (ALCUtils.isNotEmpty(moduleType)) {
				intent.putExtra("module_type", moduleType);
			}
			startActivity(intent);
			if (isFreestyleActivity == false) {
				finish();
			}
		}
	}

	/**
	 * Builds a fresh synthetic tab on each call. Its "More" type is what startMoreTabActivity
	 * compares against the current TAB_TYPE.
	 */
	private static Tab getMoreTabObj() {
		Tab moreTab = new Tab();
		moreTab.setTitle("More");
		moreTab.setType("More");
		moreTab.setImgUrl(MORE_TAB_IMAGE_URL);
		moreTab.setImgUrl2x(MORE_TAB_IMAGE_URL);
		moreTab.setIndex(-1);
		return moreTab;
	}

	/**
	 * In the tabs layout the menu button is always off. RSS, Wordpress and types containing
	 * "e_commerce" get both menus but no swipe, and every other type only loses swipe. In
	 * left_sliding and freestyle the menu button is on. RSS, Wordpress and e_commerce types get
	 * swipe and both menus. Coupon, Stamp, Banners and Mobile Website types lose swipe and keep
	 * the current mode. Any other type gets swipe with the left menu only.
	 */
	private void configureSlidingMenu(String tabType) {
		ALCUtils.debugLog(LOGID, "configureSlidingMenu(): " + tabType);
		if (getCurrentLayoutType().equalsIgnoreCase("tabs")) {
			enableLeftSlideMenuHeaderButton(false);
			if (tabType.equalsIgnoreCase("RSS")
					|| tabType.equalsIgnoreCase("Wordpress")
					|| tabType.contains("e_commerce")) {
				disableSlidingMenuTouch();
				enableLeftAndRightSlidingMenu();
			} else {
				disableSlidingMenuTouch();
			}
		} else if (getCurrentLayoutType().equalsIgnoreCase("left_sliding")
				|| getCurrentLayoutType().equalsIgnoreCase("freestyle")) {
			enableLeftSlideMenuHeaderButton(true);
			if (tabType.equalsIgnoreCase("RSS")
					|| tabType.equalsIgnoreCase("Wordpress")
					|| tabType.contains("e_commerce")) {
				enableSlidingMenu();
				enableLeftAndRightSlidingMenu();
			} else if (tabType.equalsIgnoreCase("Coupon")
					|| tabType.equalsIgnoreCase("Stamp")
					|| tabType.equalsIgnoreCase("Banners")) {
				disableSlidingMenuTouch();
			} else if (tabType.contains("Mobile Website")) {
				disableSlidingMenuTouch();
			} else if (tabType.equalsIgnoreCase("e_commerce")) {
				disableSlidingMenuTouch();
			} else {
				enableSlidingMenu();
				enableLeftSlidingMenu();
			}
		}
	}

	public void setAndUpdateFavoriteBadges() {
		ALCUtils.debugLog(LOGID, "setAndUpdateFavoriteBadges()");
		int favoriteCount = 0;
		// The favourites count is written onto the "Favorite" tab. Only the sliding layouts redraw
		// here, by refreshing the left menu; the bottom bar is not redrawn by this method.
		favoriteCount = FileLoader.getFavoritesCount();
		ALCUtils.debugLog(LOGID, "favoriteCount : " + favoriteCount);

		// Update favorite Badge
		updateBadge(favoriteCount, "Favorite");
		if (getCurrentLayoutType().equalsIgnoreCase("left_sliding")
				|| mThemeInfo.getLayout().equalsIgnoreCase("freestyle")) {
			((LeftMenuListFragment) getSupportFragmentManager()
					.findFragmentByTag("left_menu")).refreshMenu();
		}
	}

	private void setAndUpdateNotificationBadges() {
		ALCUtils.debugLog(LOGID, "setAndUpdateNotificationBadges()");
		if (ALCUtils.getSharedPreference().getBoolean(
				"notification_badge_required", false)) {
			// 2439 is stored when the preference is set, so the notification badge shows "N".
			updateBadge(2439, "Notification");
		} else {
			updateBadge(0, "Notification");
		}
	}

	private void setAndUpdateVersionBadges() {
		ALCUtils.debugLog(LOGID, "setAndUpdateVersionBadges()");
		if (isAppNewVersionAvailable()) {
			// Uses the same convention: an available update shows "N" on the "Version" tab.
			updateBadge(2439, "Version");
		} else {
			updateBadge(0, "Version");
		}
	}

	/**
	 * Compares the two normalised version strings with String.compareTo, which is lexicographic.
	 * The result is therefore correct only when normalisedVersion yields strings that sort the way
	 * the versions do. Any exception, for example a missing store version, gives false.
	 */
	public boolean isAppNewVersionAvailable() {

		try {
			String deviceAppVer = ALCUtils
					.normalisedVersion(ALCUtils.getCurrentApplicationVersion());
			String storeAppVer = ALCUtils
					.normalisedVersion(ALCSettings.NEW_APP_VERSTION);

			int compVal = storeAppVer.compareTo(deviceAppVer);
			if (compVal > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Finds the tab of this type at NavigationUtils.DEFAULT_TAB_INDEX and stores the count on it.
	 * When no such tab exists nothing changes, and exceptions are printed.
	 */
	public void updateBadge(int count, String tabType) {
		ALCUtils.debugLog(LOGID, "updateBadge()" + " - Count: " + count
				+ " | Type: " + tabType);
		try {
			Tab tab = NavigationUtils.getRequiredTab(tabType, NavigationUtils.DEFAULT_TAB_INDEX);
			if (tab != null)
				tab.setTabBadgeCount(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Has an effect only in the sliding layouts, where the left menu redraws to show the current
	 * badge values.
	 */
	public void refreshTabForBadge() {
		if (getCurrentLayoutType().equalsIgnoreCase("left_sliding")
				|| getThemeInfo().getLayout().equalsIgnoreCase("freestyle")) {
			((LeftMenuListFragment) getSupportFragmentManager()
					.findFragmentByTag("left_menu")).refreshMenu();
		}
	}

	/**
	 * Clears caches and stops work, then opens the login screen in a cleared task, so back cannot
	 * return to screens from the ended session.
	 */
	public void onLogOutClick() {
		GAUtils.trackEvent("Log Out", "Logout");
		ALCUtils.clearCacheAndStopAll(getApplicationContext());
		Intent loginIntent = new Intent(BaseActivity.this, LoginActivity.class);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(loginIntent);
		this.finish();
	}

	/**
	 * "Yes" subscribes and "No" unsubscribes, both without a callback. The resulting toast reports
	 * the outcome.
	 */
	private void displayPushNotificationAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(ALCUtils.getResourceId(
				"string",
				"push_title")));
		builder.setIcon(android.R.drawable.ic_dialog_alert);

		builder.setMessage("Do you want to enable Push messages?");
		builder.setPositiveButton(
				getResources().getString(
						ALCUtils.getResourceId("string",
								"yes")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						subscribePushNotification(null);
					}
				});
		builder.setNegativeButton(getResources().getString(
				ALCUtils.getResourceId("string",
						"no")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						unSubscribePushNotification(null);
					}
				});
		builder.show();
	}

	/**
	 * Subscribes to the "" channel in the background. On success it sets run_location_service and
	 * starts PuttiLocationService. Whenever Parse is enabled, the caller's callback receives the
	 * result, success or error. When Parse is not enabled, the callback is called at once with a
	 * ParseException coded -1.
	 */
	public void subscribePushNotification(final SaveCallback saveCallback) {
		if (ALCSettings.QUALIFIES_FOR_PARSE) {
			ALCUtils.debugLog(LOGID, "subscribePushNotification()");
			
		    
			ParsePush.subscribeInBackground("",
					new SaveCallback() {
						@Override
						public void done(ParseException e) {
							if (e == null) {
								ALCUtils.debugLog(LOGID, "Subscribe Sucessfully");
								AlertUtils.showToast(BaseActivity.this,
										"Push messages are enabled.");
								ALCUtils
										.setBooleanPreference(
												"run_location_service",
												true);
								Intent serviceIntent = new Intent(getBaseContext(),PuttiLocationService.class);
								startService(serviceIntent);
							} else {
								AlertUtils.showToast(BaseActivity.this,
										"Subscribe error");
								ALCUtils.debugLog(LOGID, "Subscribe Error");
								e.printStackTrace();
							}
							if (saveCallback != null) {
								saveCallback.done(e);
							}
						}
					});
		} else if (saveCallback != null) {
			saveCallback.done(new ParseException(-1, "App ID and client key missing"));
		}

	}	

	/**
	 * Runs only when Parse is enabled. On success it clears run_location_service and stops
	 * PuttiLocationService. The caller's callback, if given, receives the result either way.
	 */
	public void unSubscribePushNotification(final SaveCallback saveCallback) {
		if (ALCSettings.QUALIFIES_FOR_PARSE) {
			ALCUtils.debugLog(LOGID, "unSubscribePushNotification()");
			ParsePush.unsubscribeInBackground("",
					new SaveCallback() {
						@Override
						public void done(ParseException e) {
							if (e == null) {
								ALCUtils.debugLog(LOGID,
										"UnSubscribe Sucessfully");
								ALCUtils
										.setBooleanPreference(
												"run_location_service",
												false);
								stopService(new Intent(BaseActivity.this,PuttiLocationService.class));
								AlertUtils.showToast(BaseActivity.this,
										"Push messages are disabled.");
							} else {
								AlertUtils.showToast(BaseActivity.this,
										"Unsubscribe error");
								ALCUtils.debugLog(LOGID, "UnSubscribe Error");
								e.printStackTrace();
							}
							if (saveCallback != null) {
								saveCallback.done(e);
							}
						}
					});
		}
	}

	/**
	 * True when the current installation lists at least one channel. Always false when Parse is
	 * not enabled.
	 */
	public static boolean isAppSubscribedToPushNotification() {
		boolean isSubscribed = false;
		if (ALCSettings.QUALIFIES_FOR_PARSE) {
			List<String> subs = ParseInstallation.getCurrentInstallation()
					.getList("channels");
			if (subs != null) {
				ALCUtils.debugLog(LOGID, "Push Subscriptions: " + subs.size());
			}
			if (subs != null && subs.size() > 0) {
				isSubscribed = true;
			}
		}

		return isSubscribed;
	}

	/**
	 * first_run defaults to true. The flag is cleared as soon as the dialog is shown, not when it
	 * is answered, so the prompt appears once. Demo apps never see the prompt and keep first_run
	 * set to true.
	 */
	public void checkIsFirstRunAndShowAlert() {
		// Check whether it is first run or not.
		boolean isFirstRun = ALCUtils.getSharedPreference().getBoolean(
				"first_run", true);
		if (isFirstRun) {
			if (!ALCSettings.IS_DEMO_APP) {
				displayPushNotificationAlert();
				ALCUtils.setBooleanPreference(
						"first_run", false);
			}
		}
	}

	/**
	 * A recoverable problem shows the library's error dialog with the request code above. Any
	 * non-success result returns false.
	 */
	private boolean servicesConnected() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);

		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		} else {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
						resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST);
				dialog.show();
			} else {
				ALCUtils.debugLog(LOGID, "This device is not supported.");
			}
			return false;
		}
	}

	/**
	 * Checks the providers and may show the GPS alert, then reads the last fused location and
	 * caches it in GlobalVariables. When Play services are missing, the client is not connected
	 * (the IllegalStateException is caught), or no fix exists, it falls back to the cached value.
	 * That value can be null if no location was ever stored.
	 */
	public Location getLocation() {

		ALCUtils.debugLog(LOGID, "--getLocation()--");
		Location currentLocation = null;

		try {

			if (servicesConnected()) {
				ALCUtils.debugLog(LOGID, "--Google play service available--");
				checkIsLocationProviderEnabled();
				currentLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
				if (currentLocation != null) {
					GlobalVariables.getInstance().setCurrentLocation(
							currentLocation);
				}
			} else {
				ALCUtils.debugLog(LOGID,
						"--Google play service not available--");
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (currentLocation == null) {
			currentLocation = GlobalVariables.getInstance().getCurrentLocation();
		}
		return currentLocation;
	}

	/**
	 * Shows the settings prompt only when both network and GPS providers are off and no activity
	 * in this process has shown it yet. The dialog is kept so onDestroy can dismiss it.
	 */
	public void checkIsLocationProviderEnabled() {
		if (isLocationProvidersEnabled() == false && hasShownGpsAlert == false) {

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Your GPS providers is disabled, Go to the GPS settings in order to activate it.")
					.setCancelable(false)
					.setPositiveButton("GPS Settings",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									startActivity(new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.cancel();
								}
							});
			mLocationAlertDialog = builder.create();
			mLocationAlertDialog.show();
			hasShownGpsAlert = true;
		}
	}

	private boolean isLocationProvidersEnabled() {
		return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	/**
	 * Stores a location as soon as the client connects, so getLocation has a cached fallback even
	 * before a caller asks for a fix.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		ALCUtils.debugLog(LOGID, "startUpdating");
		Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
		if (currentLocation != null) {
			GlobalVariables.getInstance().setCurrentLocation(currentLocation);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	protected void onStop() {
		// Disconnects before super.onStop, pairing with the connect calls in onStart and onResume.
		mLocationClient.disconnect();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Connects again on resume, then lets the application apply any theme change to this
		// activity.
		mLocationClient.connect();
		((BelviNorApplication) getApplication()).updateAppOnThemeChange(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy, so the dialog window is not left attached to a
		// destroyed activity.
		if (mLocationAlertDialog != null && mLocationAlertDialog.isShowing()) {
			mLocationAlertDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

		ALCUtils.debugLog(LOGID, "onKeyDown()");
		// On API levels below 5 the back key is routed to onBackPressed here. The event still goes
		// on to super afterwards.
		if (Build.VERSION.SDK_INT < 5) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				onBackPressed();

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {

		ALCUtils.debugLog(LOGID, "onBackPressed()");
		// left_sliding: a root screen asks to exit, any other goes back. freestyle: the freestyle
		// home asks to exit, any other goes back. tabs or any other layout: only a root screen
		// opened from More goes back normally, and every other screen asks to exit.
		if (getCurrentLayoutType().equalsIgnoreCase("left_sliding")) {
			if (isRootActivity) {
				displayApplicationExitAlert();
			} else {
				super.onBackPressed();
			}
		} else if (getCurrentLayoutType().equalsIgnoreCase("freestyle")) {
			if (isFreestyleActivity) {
				displayApplicationExitAlert();
			} else {
				super.onBackPressed();
			}
		} else {
			if (getIntent().getBooleanExtra(IS_FROM_MORE, false)
					&& isRootActivity) {
				super.onBackPressed();
			} else {
				displayApplicationExitAlert();
			}
		}
	}

	/**
	 * OK clears caches, stops everything and finishes. Cancel only closes the dialog.
	 */
	private void displayApplicationExitAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(ALCUtils.getResourceId("string",
				"app_name")));
		builder.setMessage("Are you sure, You want to exit from "
				+ ALCUtils.getApplicationName() + " Application?");
		builder.setPositiveButton(ALCUtils.getResourceId("string",
				"button_ok"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ALCUtils.clearCacheAndStopAll(getApplicationContext());
						finish();
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	public HttpConnection getHttpConnection() {
		if (mHttpConnection == null) {
			mHttpConnection = new HttpConnection(this);
		}
		return mHttpConnection;
	}

	public JSONResponseParseHandler getJSONResponseParseHandler() {
		if (mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(this);
		}
		return mJsonResponseParseHandler;
	}

	/**
	 * Copies the theme's identifiers, store URL, version and ad settings into the static
	 * ALCSettings fields, and restarts the EasyTracker session with this activity as its context.
	 */
	private void updateAppContants(ThemeInfo themeInfo) {
		// Google analytics id.
		ALCSettings.GOOGLE_ANALYTICS_ID = themeInfo.getGoogleAnalyticsID();
		EasyTracker.getTracker().setContext(this);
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

	public void onShareAppClick() {
		GAUtils.trackEvent("Share the app", "Share");

		ShareData shareData = new ShareData();
		String applicationName = ALCUtils.getApplicationName();
		String applicationLink =ALCSettings.ALC_ANDROID_PLAY_URL;

		// The first %s becomes the app name and the second becomes the store URL. The same text is
		// used for the mail body and the SMS body.
		String mailSmsBody = String.format(SHARE_SMS_EMAIL_BODY,applicationName, applicationLink);

		shareData.setTitle(applicationName);
		shareData.setDescription("");
		shareData.setLink(applicationLink);

		shareData.setMailBody(mailSmsBody);
		shareData.setMailSubject(applicationName);
		shareData.setMailTo("");
		shareData.setMailAttachment("");

		shareData.setImageURL("");
		shareData.setFbImageURL("");
		shareData.setFbShareType(ShareUtils.ShareType.LINK);

		shareData.setSmsBody(mailSmsBody);

		ShareUtils mShareUtils = new ShareUtils(this, shareData);
		mShareUtils.showShareOptionView(this,
				ShareUtils.OptionMenuType.VERSION);
	}

	public void onUpgradeAppClick() {
		GAUtils.trackEvent("Upgrade the app", "Upgrade");
		// Opens the store URL stored in ALCSettings, which updateAppContants sets from the theme.
		ALCUtils.openActionViewIntent(this, ALCSettings.ALC_ANDROID_PLAY_URL);
	}

	public void onWebLinkClick() {
		ALCUtils.debugLog(LOGID, "onWebLinkClick()");
		// Opens a fixed web address through ALCUtils.openActionViewIntent.
		ALCUtils.openActionViewIntent(this, "http://www.vendor-apps.example");
	}

	/**
	 * Hides the view while a finger is down and shows it again on release or cancel. Other touch
	 * actions leave it unchanged.
	 */
	public void changeBackgroundStateOnTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ALCUtils.debugLog(LOGID, "inside action down");
			v.setVisibility(View.GONE);
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			ALCUtils.debugLog(LOGID, "inside action up");
			v.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Creates no pages: instantiateItem returns the ViewPager's own child at that position, and
	 * the count is set from outside through setCount. The pages therefore have to be static
	 * children of the pager in the layout.
	 */
	private class TabViewPagerAdapter extends PagerAdapter {
		private int mCount;
		private final SlidingTabInterface mCallback;

		public TabViewPagerAdapter(final SlidingTabInterface callback) {
			mCallback = callback;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			// Returns null when position is not below the pager's child count.
			return mViewPager.getChildAt(position);
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object object) {
			// Pages are existing children of the layout, so they stay attached.
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mCallback.titleForTab(position);
		}

		public void setCount(int count) {
			mCount = count;
			// notifyDataSetChanged makes the pager read the new count.
			notifyDataSetChanged();

		}
	}

		/**
		 * Supplies the title for each page. setupSlidingTabs also uses the title of page 0 as the
		 * tab strip's content description.
		 */
		interface SlidingTabInterface {

			String titleForTab(int tabPosition);
	}
}
