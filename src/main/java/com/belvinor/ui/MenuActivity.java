/*
 * Shows one restaurant tab's menu or directory, either as a grid of categories (category type "M")
 * or as a sectioned list of items (type "S"), with an extra map tab for directory lists. On
 * creation it renders any cached JSON at once, then asks the server for a version response.
 * MenusVersionRequestHandler compares that response with the cached text and, when they differ or
 * no usable cache exists, starts a full fetch whose MenusRequestHandler parses, caches and renders
 * the result through updateMenu. The flags isCacheMenuJsonFileExits, isPullToRefresh and
 * isGridPullToRefresh are shared by the reload button, the pull-to-refresh listeners and both
 * handlers. Each handler branch ends by acting on a scanned item id held in GlobalVariables, and
 * the MapView receives the activity's lifecycle calls.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.MenuCategory;
import com.belvinor.parse.MenuInfo;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.SubMenu;
import com.belvinor.parse.Tab;
import com.belvinor.ui.adapter.MenuAdapter;
import com.belvinor.ui.adapter.MenuCategoryAdapter;
import com.belvinor.ui.adapter.SectionListAdapter;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.ui.widget.SectionListView;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshGridView;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshSectionListView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.LocationUtils;
import com.belvinor.util.MenuOrderCache;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The two Handler subclasses below are inner classes that keep a reference to the activity, and
 * this annotation silences the lint warning reporting that.
 */
@SuppressLint("HandlerLeak")
public class MenuActivity extends BaseActivity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

	private final String LOGID = MenuActivity.class.getSimpleName();
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mCategoryGridView;
	private PullToRefreshSectionListView mPullToRefreshSectionListView;
	private MenuAdapter mMenuAdapter;
	private MenuCategoryAdapter mMenuCategoryAdapter;
	private MenuInfo mMenuInfo;
	/**
	 * Backing list for whichever adapter is attached; it is recreated whenever a layout is built
	 * and then filled by updateMenu. In the list layout index 0 holds the blank entry from
	 * getDummySubMenu, so real entries start at index 1 there.
	 */
	private ArrayList<MultiTierMenu> mMultiTierList;
	private View loadingView;
	private TextView noMenuText;
	private SectionListAdapter mSectionListAdapter;
	/**
	 * True only when cached JSON was read and parsed into a menu. Reload and pull-to-refresh clear
	 * it, so the next version response always leads to a full fetch. The failure branches read it
	 * to suppress their toast while cached content is on screen.
	 */
	private boolean isCacheMenuJsonFileExits = false;
	/**
	 * Set by the list pull-to-refresh listener and cleared by notifySectionMenuRefreshComplete;
	 * onReloadClick does nothing while it or isGridPullToRefresh is set.
	 */
	private boolean isPullToRefresh = false;
	private boolean isGridPullToRefresh = false;
	/**
	 * Raw cached JSON text, which the version handler compares against the server's version
	 * response.
	 */
	private String cacheResponse;
	private RelativeLayout mGridFrame;
	private FrameLayout mMenuFrame;
	private FrameLayout mMapFrame;

	private MapView mMapView;
	private GoogleMap mMap;
	private MenuItem mSearchItem;
	/**
	 * Written by updateCartButtonVisibility; updateCartBadge changes the badge only while this is
	 * true.
	 */
	private boolean mCartIsVisible;

	/**
	 * Extra keys that startSubMenuActivity puts on the SubMenuActivity intent.
	 */
	public static final String SUB_MENU_TYPE = "sub_menu_type";
	public static final String CAT_ID = "cat_id";
	public static final String CAT_TITLE = "cat_title";
	public static final String SEARCH_QUERY = "search_query";
	public static final String CART_BUTTON = "cart";
	public static final String RELOAD_BUTTON = "reload";
	public static final String MENU_CAT_ID = "menu_cat_id";
	public static final String MENU_CAT_TITLE = "menu_cat_title";

	/**
	 * Maps each marker placed by addMarkersToMap to its index in mMultiTierList, so an info window
	 * click can find its item; it is cleared together with the map on every rebuild.
	 */
	private HashMap<Marker, Integer> mMarkerObjectMap = new HashMap<Marker, Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views must exist before the cache is rendered. initCacheInfoIfAny sets the cache flag
		// before the version request whose handler reads it. setHeaderButtons runs last because it
		// depends on mMenuInfo, which is set only when the cache parsed.
		super.onCreate(savedInstanceState);
		addActivityLayout("sub_activity_menu");
		setupViews(savedInstanceState);
		initCacheInfoIfAny();
		requestToGetMenusVersionForRestaurantID();
		setHeaderButtons();
	}

	private void setupViews(Bundle savedInstanceState) {
		// Starts with List and Map tabs; setHeaderButtons later cuts the count to one unless the
		// tab is a Directory with a single-tier menu.
		setupSlidingTabs(2, new SlidingTabInterface() {

			@Override
			public String titleForTab(int position) {
				return position==0 ? "List" : "Map";
			}
		});
		// View ids are looked up by name at run time through ALCUtils.getResourceId rather than
		// through generated constants.
		loadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));
		mGridFrame = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "grid_frame"));
		mMenuFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "menu_frame"));
		mMapFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "map_frame"));
		
		noMenuText = (TextView) findViewById(ALCUtils.getResourceId("id", "no_menu_text"));
		noMenuText.setText("No Items Added");

		// For Grid
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(ALCUtils.getResourceId("id", "category_grid"));
		// The adapter and click listener go on the inner GridView, while the pull-to-refresh
		// wrapper keeps the refresh listener.
		mCategoryGridView = mPullRefreshGridView.getRefreshableView();

		// For List
		mPullToRefreshSectionListView = (PullToRefreshSectionListView) findViewById(ALCUtils.getResourceId("id", "section_list_view"));
		mPullToRefreshSectionListView.setOnRefreshListener(new SectionMenuRefreshListener());
		// With FOCUS_AFTER_DESCENDANTS the list itself takes focus only when none of its child
		// views want it.
		mPullToRefreshSectionListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		
		// For Map
		mMapView = (MapView) findViewById(ALCUtils.getResourceId("id", "mapview"));
		// MapView needs the activity's lifecycle calls forwarded to it; this one and onResume,
		// onPause, onDestroy, onLowMemory and onSaveInstanceState below do that.
		mMapView.onCreate(savedInstanceState);
		// The map may still be null here, so setUpMapIfNeeded is tried again in onResume and in
		// addMarkersToMap.
		setUpMapIfNeeded();
		MapsInitializer.initialize(this);
		
		mPullToRefreshSectionListView.setOnItemClickListener(new onSectionListViewItemClickListener());
		mCategoryGridView.setOnItemClickListener(new OnCategoryGridViewItemClickListener());
		mPullRefreshGridView.setOnRefreshListener(new OnGridViewRefreshListener());

		mPullToRefreshSectionListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int arg2, int arg3) {

				// The section adapter is null until the list layout is built and is set back to
				// null when the grid layout is chosen.
				if (mSectionListAdapter != null)
					mSectionListAdapter.makeSectionInvisibleIfFirstInList(firstVisibleItem);
			}
		});
		setupThemeToViews();
	}
	
	protected SectionListView getSectionListView() {
		return mPullToRefreshSectionListView.getRefreshableView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mMapView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	// If cache JSON file exists then show cache response
	private void initCacheInfoIfAny() {
		showLoadingView(true);
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(getCacheFileType());
		if (cacheResponse != null) {
			isCacheMenuJsonFileExits = true;
		} else {
			isCacheMenuJsonFileExits = false;
		}
		if (isCacheMenuJsonFileExits) {
			ALCUtils.debugLog(LOGID, "--- Cache Menu Load ---");
			// If the cached text does not parse, the flag is cleared, so the version response
			// leads to a full fetch and failures show their toast.
			MenuInfo menuInfo = getJSONResponseParseHandler().parseMenuResponse(cacheResponse, false);
			if (menuInfo != null) {
				// Passing true keeps updateMenu from writing the same text back to the cache file.
				updateMenu(cacheResponse, menuInfo, true);
			} else {
				isCacheMenuJsonFileExits = false;
			}
		}
	}

	private void setHeaderButtons() {
		// The launching intent must carry a tab_type extra, since it is dereferenced directly here
		// and in several other methods. A Directory tab with an "S" menu keeps both tabs and
		// disables sliding-menu touch; every other case gets one tab, enabled sliding menus, and
		// cart or reload buttons on Menu tabs.
		if (getIntent().getStringExtra("tab_type").equalsIgnoreCase("Directory") && mMenuInfo != null && mMenuInfo.getCategoryType().equalsIgnoreCase("S")) {
			setSlidingTabCount(2);
			disableSlidingMenuTouch();
		} else {
			setSlidingTabCount(1);
			enableSlidingMenu();
			enableLeftSlidingMenu();
			if (getIntent().getStringExtra("tab_type").equalsIgnoreCase("Menu")) {
				updateCartButtonVisibility();
			}
		}
		// The search button appears only once a menu is loaded; updateMenu calls this method
		// again, so it shows up after a cache or a server load.
		if (mMenuInfo != null) {
			mSearchItem = getToolbar().setToolbarRightButton3(ALCUtils.getResourceId("drawable", "btn_search_new"), "Search", null);
			getToolbar().formatSearchItem(mSearchItem, new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String s) {
					// The query is trimmed, so a blank query reaches performSearch as empty and
					// only raises a toast.
					performSearch(s.trim());
					return true;
				}

				@Override
				public boolean onQueryTextChange(String s) {
					// Returning false leaves typing to the default handling; a search starts only
					// on submit.
					return false;
				}
			});
			
			ALCToolbar.tintHeaderSearchView(mSearchItem);
		}
	}

	private void setupThemeToViews() {
		this.noMenuText.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		this.noMenuText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		getSectionListView().setDivider(null);
	}

	/**
	 * Picks the layout from the category type: "M" shows the category grid and "S" the sectioned
	 * item list. Any other type only hides the loading view and leaves the adapters as they were.
	 */
	private void setAdapterToMenu() {
		ALCUtils.debugLog(LOGID, "setAdapterToMenu()");
		if (getIntent().getStringExtra("tab_type").equalsIgnoreCase("Menu")) {
			updateCartButtonVisibility();
		}

		if (mMenuInfo.getCategoryType().equalsIgnoreCase("M")) {
			mPullToRefreshSectionListView.setVisibility(View.GONE);
			noMenuText.setVisibility(View.GONE);
			getSectionListView().hideSectionHeaderView();

			mGridFrame.setVisibility(View.VISIBLE);
			mCategoryGridView.setVisibility(View.VISIBLE);
			// Dropping both list adapters makes getMenuAdapter build a fresh one if the list
			// layout returns, and makes the scroll listener skip.
			mMenuAdapter = null;
			mSectionListAdapter = null;
			setAdapterToCategoryMenuList();
		} else if (mMenuInfo.getCategoryType().equalsIgnoreCase("S")) {
			mGridFrame.setVisibility(View.GONE);
			mCategoryGridView.setVisibility(View.GONE);
			noMenuText.setVisibility(View.GONE);
			getSectionListView().setVisibility(View.VISIBLE);
			mMenuCategoryAdapter = null;
			setAdapterAndItsSectionsToMenuList();
		} else {
			showLoadingView(false);
		}
	}

	// For Grid Adapter
	private void setAdapterToCategoryMenuList() {
		ALCUtils.debugLog(LOGID, "setAdapterToCategoryMenuList()");
		showLoadingView(false);
		showEmptyTextView(false);
		// A new empty list is attached here; updateMenu appends the parsed categories to it and
		// then notifies the adapter.
		mMultiTierList = new ArrayList<MultiTierMenu>();
		mMenuCategoryAdapter = new MenuCategoryAdapter(this, mMultiTierList);
		mCategoryGridView.setAdapter(mMenuCategoryAdapter);
	}

	// For List Adapter
	private void setAdapterAndItsSectionsToMenuList() {
		ALCUtils.debugLog(LOGID, "setAdapterAndItsSectionsToMenuList()");
		showLoadingView(false);
		showEmptyTextView(false);
		mMultiTierList = new ArrayList<MultiTierMenu>();
		// Index 0 is a blank placeholder entry. List clicks at position 0 are ignored and map
		// markers are built from index 1 on.
		mMultiTierList.add(getDummySubMenu());

		getMenuAdapter().setAdapterType(MenuAdapter.MenuAdapterType.SINGLETIER);
		getMenuAdapter().setListData(mMultiTierList);
		getMenuAdapter().setIsShowDividers(true);

		// SectionListAdapter wraps the MenuAdapter, which is why updateMenu notifies both of them.
		mSectionListAdapter = new SectionListAdapter(getLayoutInflater(), getMenuAdapter());
		getSectionListView().setAdapter(mSectionListAdapter);
	}

	private void showView(View view, boolean isVisible) {
		view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Needs a connection and a non-empty query. It opens SubMenuActivity in SEARCH mode and then
	 * empties the search field; the false argument to setQuery clears it without submitting again.
	 */
	public void performSearch(final String s) {

		hideSoftKeyboard();

		if (ALCUtils.checkConnection(this)) {
			if (s.length() > 0) {
				// With tab_name "Drinks" and query "tea", the tracked event text is "Drinks >
				// Searched <tea>".
				GAUtils.trackEvent(String.format("%s > Searched <%s>", getIntent().getStringExtra("tab_name"), s), "Search");
				startSubMenuActivity("", "", SubMenuActivity.SubMenuType.SEARCH, s);
				((SearchView)MenuItemCompat.getActionView(mSearchItem)).setQuery("", false);
			} else {
				AlertUtils.showToast(MenuActivity.this, "Please enter some value for search");
			}
		} else {
			AlertUtils.showToast(MenuActivity.this, AlertUtils.NO_NETWORK);
		}

	}

	/**
	 * Every display string is set to empty, so code reading the placeholder gets empty strings
	 * rather than unset fields.
	 */
	private SubMenu getDummySubMenu() {
		SubMenu sm = new SubMenu();
		sm.setCategoryTitle("");
		sm.setPrice("");
		sm.setSpecialPrice("");
		sm.setThumbnailImageURL("");
		sm.setMediaURL("");
		return sm;
	}

	/**
	 * The empty-message text and the menu frame are always shown opposite to each other.
	 */
	private void showEmptyTextView(boolean isEmpty) {
		noMenuText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		mMenuFrame.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
	}

	private MenuAdapter getMenuAdapter() {
		if (mMenuAdapter == null)
			mMenuAdapter = new MenuAdapter(this);
		return mMenuAdapter;
	}

	/**
	 * Clearing the cache flag makes the version response trigger a full fetch even when the
	 * versions match.
	 */
	public void onReloadClick() {
		if (!isPullToRefresh && !isGridPullToRefresh) {
			showLoadingView(true);
			isCacheMenuJsonFileExits = false;
			requestToGetMenusVersionForRestaurantID();
			// GA
			GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Reload");
		}
	}

	/**
	 * The spinner is stopped and the time recorded only if a grid refresh was running. If that
	 * throws, the flag is still reset so later reloads are not blocked.
	 */
	private void notifyGridViewPullToRefreshComplete() {
		ALCUtils.debugLog(LOGID, "notifyGridViewPullToRefreshComplete()");
		try {
			if (isGridPullToRefresh) {
				mPullRefreshGridView.onRefreshComplete();
				isGridPullToRefresh = false;
				setGridMenuUpdatedCurrentTime();
			}
		} catch (Exception e) {
			isGridPullToRefresh = false;
			e.printStackTrace();
		}
	}

	/**
	 * Same rule as the grid version; the stored time feeds the "Last Updated" label of the next
	 * list refresh.
	 */
	private void notifySectionMenuRefreshComplete() {
		try {
			if (isPullToRefresh && mPullToRefreshSectionListView != null) {
				mPullToRefreshSectionListView.onRefreshComplete();
				isPullToRefresh = false;
				setSectionListUpdatedCurrentTime();
			}
		} catch (Exception e) {
			isPullToRefresh = false;
			e.printStackTrace();
		}
	}

	// ** Making a server request to get whether JSON have changed or not **
	private void requestToGetMenusVersionForRestaurantID() {
		// Uses the same query as the full fetch plus ver=T, on the shared connection from
		// getHttpConnection. The key_tab extra must be a Tab because its index is read directly.
		ALCUtils.debugLog(LOGID, "requestToGetMenusVersionForRestaurantID()");

		getHttpConnection().setHandler(new MenusVersionRequestHandler());
		getHttpConnection().get(
				String.format("%sv2/menus.php?rid=%s&cid=0&type=%s&no=%s&api_ver=4&ver=T", ALCSettings.API_SERVER_URL,
						GlobalVariables.getInstance().getRestaurantId(), getAPIType(),
						((Tab) getIntent().getParcelableExtra("key_tab")).getIndex()));
	}

	// ** Making a request to server to get the appropriate data **
	private void requestToGetMenusForRestaurantID() {
		ALCUtils.debugLog(LOGID, "requestToGetMenusForRestaurantID()");
		// A new connection carries MenusRequestHandler, so the shared connection keeps its version
		// handler.
		HttpConnection httpConnection = new HttpConnection(this);
		httpConnection.setHandler(new MenusRequestHandler());
		httpConnection.get(String.format("%s/v2/menus.php?rid=%s&cid=0&type=%s&no=%s&api_ver=4", ALCSettings.API_SERVER_URL,
				GlobalVariables.getInstance().getRestaurantId(), getAPIType(), ((Tab) getIntent().getParcelableExtra("key_tab")).getIndex()));
	}

	/**
	 * Stores the menu, caches server text, rebuilds the header and layout, then appends each entry
	 * to mMultiTierList. Entries must be appended after setAdapterToMenu, because that call
	 * recreates the list. SubMenu entries with coordinates get a distance label.
	 */
	private void updateMenu(String serverResponse, final MenuInfo menuInfo, boolean isFromCache) {
		ALCUtils.debugLog(LOGID, "updateMenu()");

		mMenuInfo = menuInfo;

		if (!isFromCache) { // if response is from server then cache
			try {
				// A NullPointerException while writing the cache is printed and dropped, so the
				// menu is still rendered.
				FileLoader.cacheJSONResponseAsFile(serverResponse, getCacheFileType());
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		setHeaderButtons();
		setAdapterToMenu();

		// A null or empty entry list shows the "No Items Added" text instead of the menu frame.
		if (mMenuInfo != null && mMenuInfo.getMultiTierMenuList() != null && mMenuInfo.getMultiTierMenuList().size() > 0) {
			showEmptyTextView(false);
			
			// The current location is read once and used for every entry's distance.
			Location cLocation = getLocation();
			for (final MultiTierMenu multiTierMenu : mMenuInfo.getMultiTierMenuList()) {
				
				if (multiTierMenu instanceof SubMenu) {
					
					double lat = ((SubMenu)multiTierMenu).getLatitude();
					double lng = ((SubMenu)multiTierMenu).getLongitude();
					// Latitude 0 counts as having no coordinates. An entry at NaN or 0.0 gets no
					// label, while one at 51.5 with a valid longitude gets its distance in meters
					// turned into a "Km" string by LocationUtils.getDistance.
					if (!Double.isNaN(lat) && !Double.isNaN(lng) && Double.compare(lat, 0) != 0) {
						double dist = LocationUtils.getDistanceInMeters(lat, lng, cLocation);
						((SubMenu)multiTierMenu).setDistanceWithUnit(LocationUtils.getDistance(dist, "Km"));
					}
				}
				mMultiTierList.add(multiTierMenu);
			}
			
        	// Markers are placed only for Directory tabs with single-tier menus, the same case in
        	// which setHeaderButtons keeps the Map tab.
        	if (getIntent().getStringExtra("tab_type").equalsIgnoreCase("Directory") && mMenuInfo != null && mMenuInfo.getCategoryType().equalsIgnoreCase("S")) {
        		addMarkersToMap(mMultiTierList);
        	}
        	
			// For "M" only the grid adapter is notified. Otherwise both the section wrapper and
			// the inner MenuAdapter are notified.
			if (mMenuInfo.getCategoryType().equalsIgnoreCase("M")) {
				mMenuCategoryAdapter.notifyDataSetChanged();
			} else {
				mSectionListAdapter.notifyDataSetChanged();
				getMenuAdapter().notifyDataSetChanged();
			}
		} else {
			showEmptyTextView(true);
		}
	}

	/**
	 * On a Menu tab whose menu uses a cart, shows the cart button and passes no icon, title or
	 * listener for the first right button. Otherwise it shows reload and removes the cart. With no
	 * menu loaded the buttons stay unchanged, but the badge is still refreshed from the previous
	 * mCartIsVisible.
	 */
	private void updateCartButtonVisibility() {
		if (mMenuInfo != null) {
			if (mMenuInfo.isUsingCart() && getIntent().getStringExtra("tab_type").equalsIgnoreCase("Menu")) {
				mCartIsVisible = true;
				getToolbar().showCartButton(new Toolbar.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// GA
						GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Cart");
						// The launching intent is stored in GlobalVariables before the shopping
						// bag opens.
						GlobalVariables.getInstance().setShoppingCartInitiatedIntent(getIntent());
						final Intent shoppingBagIntent = new Intent(MenuActivity.this, ShoppingBagActivity.class);
						startActivity(shoppingBagIntent);
						return true;
					}
				}, 0);
				getToolbar().setToolbarRightButton1(0, null, null);
			} else {
				mCartIsVisible = false;
				getToolbar().setToolbarRightButton1(ALCUtils.getResourceId("drawable", "btn_reload_square_new"), "Refresh", new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						onReloadClick();
						return true;
					}
				});
				getToolbar().removeCartButton();
			}
		}

		updateCartBadge();
	}

	/**
	 * The badge gets -1 when no CART_COUNT is stored or the menu does not use a cart; a stored
	 * count of 3 shows 3.
	 */
	private void updateCartBadge() {
		if (mCartIsVisible) {
			SharedPreferences sharedPreference = ALCUtils.getSharedPreference();
			if (mMenuInfo != null) {
				// fetch cart count
				int cartCount = -1;

				if (sharedPreference.contains("CART_COUNT") && mMenuInfo.isUsingCart()) {
					cartCount = sharedPreference.getInt("CART_COUNT", -1);
				}

				ALCUtils.debugLog(LOGID, "cartCount - " + cartCount);
				getToolbar().updateCartNumber(cartCount);
			}
		}
	}

	/**
	 * Registers this activity for marker and info-window clicks and turns on the my-location
	 * layer.
	 */
	private void setUpMap() {
	    // Set listeners for marker events.
	    mMap.setOnMarkerClickListener(this);
	    mMap.setOnInfoWindowClickListener(this);

	    mMap.setMyLocationEnabled(true);
	}
	
    /**
     * onPause nulls mMap, so after a resume this fetches the map again and re-registers the
     * listeners.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the MapView.
            mMap = mMapView.getMap();
            
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }
    
	@Override
	public boolean onMarkerClick(final Marker marker) {
	    return false; // Return false so the default behavior occurs (camera centers on the marker and
	                  // its info window opens).
	}
	
	/**
	 * Looks up the item index stored for the clicked marker, copies the menu's cart flag onto the
	 * SubMenu, makes it the selected submenu and opens the detail screen.
	 */
	@Override
	public void onInfoWindowClick(final Marker marker) {
	    // position is the index stored by addMarkersToMap; the size check mirrors its loop, which
	    // only places markers from index 1 on.
	    int position = mMarkerObjectMap.get(marker);

		if (mMultiTierList.size() > 1 && mMultiTierList.get(position) instanceof SubMenu) {
			final SubMenu subMenu = (SubMenu) mMultiTierList.get(position);
			subMenu.setUsingCart(mMenuInfo.isUsingCart());
			GlobalVariables.getInstance().setSelectedSubMenu(subMenu);
			startMenuDetailActivity();
		}
	}
	
	/**
	 * Rebuilds all markers. It clears the map and the marker index, then walks entries from index
	 * 1 and adds one marker per SubMenu with numeric coordinates, recording its index. If any
	 * marker was added, the camera is later fitted to all of them.
	 */
	private void addMarkersToMap(final List<MultiTierMenu> multiTierMenuList) {
	    ALCUtils.debugLog(LOGID, "addMarkersToMap()");
	    setUpMapIfNeeded();
	    onClearMap();
	    mMarkerObjectMap.clear();
	    try {
	    	final LatLngBounds.Builder builder = new LatLngBounds.Builder();
	    	int size = multiTierMenuList.size();
	    	double prevLat = 0;
	    	boolean animateCamera = false;
	    	
	    	if (size > 1) {
	    		for (int i = 1; i < size; i++) {
	    			final MultiTierMenu multiTierMenu = multiTierMenuList.get(i);
	    			if (multiTierMenu instanceof SubMenu) {
	    				SubMenu subMenu = (SubMenu) multiTierMenu;
	    				// prevLat stays 0 throughout, so this check skips entries whose latitude
	    				// is exactly 0, the same rule updateMenu uses for distances.
	    				if (!Double.isNaN(subMenu.getLatitude()) && !Double.isNaN(subMenu.getLongitude()) && Double.compare(prevLat, (subMenu.getLatitude())) != 0) {
	    					animateCamera = true;
	    					
	    					LatLng latLng = new LatLng(subMenu.getLatitude(), subMenu.getLongitude());
	    					Marker marker = mMapView.getMap().addMarker(new MarkerOptions().position(latLng).title(subMenu.getTitle())
	    							.snippet(subMenu.getAddress())
	    							.icon(BitmapDescriptorFactory.fromResource(ALCUtils.getResourceId("drawable", "marker"))));
	    					
	    					// The list index, not the marker, is what onInfoWindowClick uses to
	    					// read mMultiTierList.
	    					mMarkerObjectMap.put(marker, i);
	    					builder.include(latLng);
	    				}
	    			}
	    		}
	    		
				// newLatLngBounds without explicit size needs the map to have been laid out, so
				// the fit waits for the first camera change. The listener then removes itself, so
				// the fit runs once, with 50 px padding.
				if (animateCamera) {
					mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

						@Override
						public void onCameraChange(CameraPosition cameraPositiom) {
							mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
							mMap.setOnCameraChangeListener(null);
						}
		
					});
				}
	    	}
	    } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean checkReady() {
	    if (mMap == null) {
	        return false;
	    }
	    
	    return true;
	}

	/**
	 * Does nothing until a map has been obtained.
	 */
	public void onClearMap() {
	    if (!checkReady()) {
	        return;
	    }
	    mMap.clear();
	}
	
	/**
	 * Callers must already have set the selected submenu in GlobalVariables, as the info-window
	 * click, list click and scan check all do. It collapses the search view and forwards the tab
	 * name and type with is_favorite set to false.
	 */
	private void startMenuDetailActivity() {
		if (mSearchItem != null) MenuItemCompat.collapseActionView(mSearchItem);
		final Intent menuDetailIntent = new Intent(this, MenuDetailActivity.class);
		menuDetailIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
		menuDetailIntent.putExtra("tab_type", getIntent().getStringExtra("tab_type"));
		menuDetailIntent.putExtra("is_favorite", false);
		startActivity(menuDetailIntent);
		GlobalVariables.isComingFromDetailViewFragment = true;
	}

	/**
	 * NORMAL passes the category id and title; any other type is sent as a search carrying the
	 * query.
	 */
	private void startSubMenuActivity(String catId, String catTitle, SubMenuActivity.SubMenuType type, final String query) {
		final Intent subMenuIntent = new Intent(this, SubMenuActivity.class);
		subMenuIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
		subMenuIntent.putExtra("tab_type", getIntent().getStringExtra("tab_type"));
		subMenuIntent.putExtra("key_tab", (Parcelable) getIntent().getParcelableExtra("key_tab"));

		if (type == SubMenuActivity.SubMenuType.NORMAL) {
			subMenuIntent.putExtra(MENU_CAT_ID, catId);
			subMenuIntent.putExtra(MENU_CAT_TITLE, catTitle);
			subMenuIntent.putExtra(SUB_MENU_TYPE, SubMenuActivity.SubMenuType.NORMAL);
		} else {
			subMenuIntent.putExtra(SEARCH_QUERY, query);
			subMenuIntent.putExtra(SUB_MENU_TYPE, SubMenuActivity.SubMenuType.SEARCH);
		}
		startActivity(subMenuIntent);
		GlobalVariables.isComingFromDetailViewFragment = true;
	}

	private void showLoadingView(boolean isShow) {
		loadingView.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only a Directory tab maps to "directory"; every other tab type is sent as "menu".
	 */
	private String getAPIType() {
		return getIntent().getStringExtra("tab_type").equalsIgnoreCase("Directory") ? "directory" : "menu";
	}

	/**
	 * Directory tabs use the directory cache file and all others the menu cache file.
	 */
	private String getCacheFileType() {
		return getIntent().getStringExtra("tab_type").equalsIgnoreCase("Directory") ? FileCache.DIRECTORY_JSON() : FileCache.MENU_JSON();
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		// Re-enables the list and grid, which item clicks disable before leaving this screen.
		getSectionListView().setEnabled(true);
		mCategoryGridView.setEnabled(true);
		
	    mMapView.onResume();
		setUpMapIfNeeded();
		
		// set to update Favorite badges if there is any change
		setAndUpdateFavoriteBadges();
		
		// clear shopping bag if it more then 1 day old
		new MenuOrderCache().clearShoppingBagIfOneDayOld();

		if (getIntent().getStringExtra("tab_type").equalsIgnoreCase("Menu")) {
			updateCartBadge();
		}
		
		if (mSearchItem != null) {
			// Takes focus off the search field when the screen returns.
			SearchView s = (SearchView) MenuItemCompat.getActionView(mSearchItem);
			s.clearFocus();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the product options screen refreshes the cart badge.
		if (requestCode == ProductOptionsActivity.PRODUCT_OPTION_REQUEST_CODE && resultCode == RESULT_OK) {
			updateCartBadge();
		}
	}

	/**
	 * First clears the selection. For "M" it builds a stub SubMenu holding only the scanned id,
	 * the QR flag, the cart flag and blank fields. For "S" it selects the first list entry whose
	 * id matches, ignoring case; with no match the selection stays null.
	 */
	private void setSelectedSubMenuFromSubMenuId(String subMenuId) {
		GlobalVariables.getInstance().setSelectedSubMenu(null);

		if (mMenuInfo.getCategoryType().equalsIgnoreCase("M")) {
			final SubMenu subMenu = new SubMenu();
			subMenu.setMenuID(subMenuId);
			subMenu.setFromQRSCan(true);
			
			// Make the rest empty
			subMenu.setImageDate("");
			subMenu.setPrice("");
			subMenu.setSpecialPrice("");
			subMenu.setTitle("");
			subMenu.setMediaURL("");
			subMenu.setThumbnailImageURL("");
			subMenu.setOriginalImageURL("");
			subMenu.setUsingCart(mMenuInfo.isUsingCart());
			GlobalVariables.getInstance().setSelectedSubMenu(subMenu);
		} else if (mMenuInfo.getCategoryType().equalsIgnoreCase("S")) {
			List<MultiTierMenu> subMenuList = mMenuInfo.getMultiTierMenuList();
			for (int j = 0; j < subMenuList.size(); j++) {
				if (subMenuList.get(j) instanceof SubMenu) {
					final SubMenu subMenu = (SubMenu) subMenuList.get(j);
					if (subMenu.getMenuID().equalsIgnoreCase(subMenuId)) {
						GlobalVariables.getInstance().setSelectedSubMenu(subMenu);
						break;
					}
				}
			}
		}
	}

	/**
	 * Acts on a scanned item id only once: every branch with a non-null id clears it. Without a
	 * connection it shows a toast. With one, it either opens the matching item's detail or, for
	 * category menus of type "M", opens the sub-menu using the id as category.
	 */
	private void checkAndStartMenuDetailActivity() {

		final String subMenuId = GlobalVariables.getInstance().getScannedItemId();

		if (subMenuId != null) {

			if (ALCUtils.checkConnection(this)) {
				if (!GlobalVariables.getInstance().getIsMenuCategoryType()) {
					setSelectedSubMenuFromSubMenuId(subMenuId);
					SubMenu innerSubMenu = GlobalVariables.getInstance().getSelectedSubMenu();
					if (innerSubMenu != null) {
						startMenuDetailActivity();
					} else {
						ALCUtils.debugLog(LOGID, "Scanned Item Not Found");
					}
				} else if (mMenuInfo != null && mMenuInfo.getCategoryType().equalsIgnoreCase("M")) {
					startSubMenuActivity(subMenuId, "", SubMenuActivity.SubMenuType.NORMAL, "");
				} else {
					ALCUtils.debugLog(LOGID, "Item Not Found");
				}
				GlobalVariables.getInstance().setScannedItemId(null);
			} else {
				showToastMessage(AlertUtils.NO_NETWORK);
				GlobalVariables.getInstance().setScannedItemId(null);
			}
		}
	}

	private String getSectionListLastUpdatedTime() {
		return ALCUtils.getSharedPreference().getString("section_menu_last_updated_time", "");
	}

	/**
	 * Stores the current time as day/month/year with 24-hour hours, minutes and seconds, in
	 * English locale.
	 */
	private void setSectionListUpdatedCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
		String currentTime = sdf.format(Calendar.getInstance().getTime()).toString();
		ALCUtils.setStringPreference("section_menu_last_updated_time", currentTime);
	}

	private String getGridMenuLastUpdatedTime() {
		return ALCUtils.getSharedPreference().getString("grid_menu_last_updated_time", "");
	}

	private void setGridMenuUpdatedCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
		String currentTime = sdf.format(Calendar.getInstance().getTime()).toString();
		ALCUtils.setStringPreference("grid_menu_last_updated_time", currentTime);
	}
	
    @Override
    public void onDestroy() {
    	if (mMapView != null) {
	        mMapView.onDestroy();
    	}
        super.onDestroy();
    }

    @Override
    public void onPause() {
    	if (mMapView != null) {
	        mMapView.onPause();
    	}
        // Dropping the map reference forces setUpMapIfNeeded to fetch it and set its listeners
        // again in onResume.
        mMap = null;
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    	if (mMapView != null) {
	        mMapView.onLowMemory();
    	}
    }
	
	/**
	 * Handles the version check. Success either starts a full fetch or, when the versions match,
	 * keeps the cached screen. Both failure cases close any refresh spinners.
	 */
	private class MenusVersionRequestHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only DID_SUCCEED reads msg.obj as the response text. In the other cases the failure toast
			// appears only when no cached menu is on screen.
			case HttpConnection.DID_SUCCEED:
				final String serverResponse = (String) msg.obj;

				ALCUtils.debugLog(LOGID, "---Menus:---\n" + serverResponse + "\n---End---");

				if (isCacheMenuJsonFileExits) { // cache JSON file exists
					ALCUtils.debugLog(LOGID, "---File already exits in Cache---");
					// When the versions differ, the cached file is deleted before the full fetch
					// replaces it.
					if (!getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse, cacheResponse)) {
						ALCUtils.debugLog(LOGID, "---Both version's are not same---");
						FileLoader.deleteCacheJSONHasFileNameStr("menu");
						requestToGetMenusForRestaurantID();
					} else {
						ALCUtils.debugLog(LOGID, "---Both version's are same---");
						// Matching versions leave the cached screen in place and only hide the
						// loading view; the scan check runs here because no full fetch follows.
						showLoadingView(false);
						checkAndStartMenuDetailActivity();
					}
				} else {
					ALCUtils.debugLog(LOGID, "---File not exits in cache---");
					requestToGetMenusForRestaurantID();
				}
				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				showLoadingView(false);
				notifyGridViewPullToRefreshComplete();
				notifySectionMenuRefreshComplete();
				if (!isCacheMenuJsonFileExits) {
					showToastMessage(AlertUtils.NO_NETWORK);
				}
				checkAndStartMenuDetailActivity();
				break;

			case HttpConnection.DID_ERROR:
				notifyGridViewPullToRefreshComplete();
				notifySectionMenuRefreshComplete();
				showLoadingView(false);
				if (!isCacheMenuJsonFileExits) {
					showToastMessage(AlertUtils.SERVER_ERROR);
				}
				checkAndStartMenuDetailActivity();
				break;
			}
		}
	}

	/**
	 * Handles the full menu fetch. Success renders and caches the parsed menu, and failures mirror
	 * the version handler. Every branch closes refresh spinners and then runs the scan check.
	 */
	private class MenusRequestHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_SUCCEED:
				final String serverResponse = (String) msg.obj;

				ALCUtils.debugLog(LOGID, "---Menus---\n" + serverResponse + "\n---End---");

				// A null result means the text did not parse; the loading view is hidden and
				// whatever was shown before stays.
				final MenuInfo menuInfo = getJSONResponseParseHandler().parseMenuResponse(serverResponse, false);
				if (menuInfo != null) {
					updateMenu(serverResponse, menuInfo, false);
				} else {
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
					showLoadingView(false);
				}
				if (isGridPullToRefresh)
					notifyGridViewPullToRefreshComplete();
				notifySectionMenuRefreshComplete();
				checkAndStartMenuDetailActivity();
				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				showLoadingView(false);
				notifyGridViewPullToRefreshComplete();
				notifySectionMenuRefreshComplete();
				if (!isCacheMenuJsonFileExits) {
					showToastMessage(AlertUtils.NO_NETWORK);
				}
				checkAndStartMenuDetailActivity();
				break;

			case HttpConnection.DID_ERROR:
				notifyGridViewPullToRefreshComplete();
				notifySectionMenuRefreshComplete();
				showLoadingView(false);
				if (!isCacheMenuJsonFileExits) {
					showToastMessage(AlertUtils.SERVER_ERROR);
				}
				checkAndStartMenuDetailActivity();
				break;
			}
		}
	}

	/**
	 * Disables the grid until onResume and closes any running refresh. Only MenuCategory items
	 * open a sub-menu, and the search view is collapsed before that.
	 */
	private class OnCategoryGridViewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mCategoryGridView.setEnabled(false);
			notifyGridViewPullToRefreshComplete();
			if (parent.getItemAtPosition(position) instanceof MenuCategory) {
				MenuItemCompat.collapseActionView(mSearchItem);
				final MenuCategory menuCat = (MenuCategory) parent.getItemAtPosition(position);
				startSubMenuActivity(menuCat.getCategoryId(), menuCat.getTitle(), SubMenuActivity.SubMenuType.NORMAL, "");
			}
		}
	}

	/**
	 * Pull-down shows the stored last-updated time, marks a grid refresh in progress and forces a
	 * full fetch through the version request; pull-up does nothing.
	 */
	private class OnGridViewRefreshListener implements PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

			if (getGridMenuLastUpdatedTime().length() > 0) {
				mPullRefreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel("Last Updated: " + getGridMenuLastUpdatedTime());
			}
			isGridPullToRefresh = true;
			isCacheMenuJsonFileExits = false;
			requestToGetMenusVersionForRestaurantID();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		}

	}

	/**
	 * Position 0 is the placeholder and is ignored. When ADMOB_TO_SHOW is "1", entries with an
	 * empty category title are not opened. Otherwise the list is disabled until onResume, and the
	 * item is selected and opened.
	 */
	private class onSectionListViewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			notifySectionMenuRefreshComplete();
			if (position > 0) {
				if (adapterView.getItemAtPosition(position) instanceof SubMenu) {
					SubMenu subMenu = (SubMenu) adapterView.getItemAtPosition(position);
					if (!(ALCSettings.ADMOB_TO_SHOW.equalsIgnoreCase("1") && subMenu.getCategoryTitle().equalsIgnoreCase(""))) {
						getSectionListView().setEnabled(false);
						subMenu.setUsingCart(mMenuInfo.isUsingCart());
						GlobalVariables.getInstance().setSelectedSubMenu(subMenu);
						startMenuDetailActivity();
					}
				}
			}
		}
	}

	/**
	 * Marks a list refresh in progress, clears the cache flag so a full fetch follows, and shows
	 * the stored last-updated time when one exists.
	 */
	private class SectionMenuRefreshListener implements PullToRefreshBase.OnRefreshListener<SectionListView> {
		@Override
		public void onRefresh(PullToRefreshBase<SectionListView> refreshView) {
				isPullToRefresh = true;
				isCacheMenuJsonFileExits = false;
				String lastUpdated = getSectionListLastUpdatedTime();
				if (lastUpdated.length() > 0) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("Last Updated: " + lastUpdated);
				}
				// get data from server
				requestToGetMenusVersionForRestaurantID();
		}
	}
}
