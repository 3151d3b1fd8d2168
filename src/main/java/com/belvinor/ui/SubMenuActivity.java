/*
 * Shows one menu category, or the results of one search, as a paged list and, for directory tabs,
 * as markers on a map. onCreate reads the category or the search query, installs a placeholder row
 * and starts loading. Normal categories first show any cached page-one JSON, then ask the server
 * for the menu version, and fetch the full menu when the cache is missing, switched off or stale.
 * Searches fetch directly. Each successful page passes through updateMenu, which resets the list
 * on page one, appends the new items, redraws the markers and shows or hides the "show more"
 * footer. The footer, the reload paths and both response handlers share currentPage, isLoading and
 * isCacheMenuJsonFileExits.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.LocationUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The two request handlers are inner, non-static Handler subclasses so they can update this
 * activity's list, footer and loading view; the annotation silences the lint warning for that
 * pattern. The activity also listens for clicks on map markers, on info windows and on toolbar
 * items.
 */
@SuppressLint("HandlerLeak")
public class SubMenuActivity extends BaseListActivity
implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, Toolbar.OnMenuItemClickListener {

    /**
     * NORMAL lists one category whose id and title come from the intent. SEARCH lists the results
     * for a query and sends its requests to the search endpoint.
     */
    public enum SubMenuType {
        NORMAL, SEARCH
    }

    private final String LOGID 	= SubMenuActivity.class.getSimpleName();

    /**
     * Stays null when the map view has no map; checkReady and onClearMap test for that before
     * using it.
     */
    private GoogleMap mMap;
    /**
     * The most recently parsed response, from either the cache or the server. It supplies the
     * current page for footer rollback and the cart flag used by item clicks and the toolbar.
     */
    private MenuInfo mMenuInfo;
    /**
     * Maps each marker drawn by addMarkersToMap to the index of its item in mMultiTierList, so an
     * info-window click can find the SubMenu behind it. It is cleared each time the markers are
     * redrawn.
     */
    private HashMap<Marker, Integer> mMarkerObjectMap = new HashMap<Marker, Integer>();

    private View mFooterView;
    /**
     * Index 0 always holds a placeholder SubMenu added by setInitialAdapterToMenuList, so an
     * adapter count of 1 means no real items have been loaded.
     */
    private List<MultiTierMenu> mMultiTierList;
    private TextView mLoadingText;
    private ProgressBar mLoadingSpinner;

    private boolean mCartIsVisible;
    /**
     * The cached JSON for this category, kept so the version response can be compared against it
     * later.
     */
    private String cacheResponse;
    /**
     * True from the moment a footer tap requests the next page until that page arrives or the
     * request fails. It stops repeated touch events from advancing currentPage more than once.
     */
    private boolean isLoading;
    /**
     * True while cached content is on screen. Errors and missing connectivity then stay silent,
     * and a version response is compared with the cache instead of forcing a full fetch.
     */
    private boolean isCacheMenuJsonFileExits  = false;
    private View mFooterMainLayout;
    private String searchQuery = "";
    /**
     * Defaults to "0" for searches, which never set a category.
     */
    private String menuCategoryId = "0";
    private String menuCategoryTitle = "";
    private MenuItem mSearchItem;

    /**
     * The page the next menus request will ask for. It is raised before a "show more" request and
     * reset to 1 by reloads.
     */
    public int currentPage 			    = 1;
    /**
     * -1 until the first page arrives; afterwards it holds the server's total, which decides
     * whether the footer stays.
     */
    public int totalPageCount 			= -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
        isRootActivity = false;
        disableSlidingMenuTouch();
        enableLeftSlideMenuHeaderButton(false);
        getTabBarView().setVisibility(View.GONE);
        // The footer is inflated once here and then added to or removed from the list as pages
        // arrive.
        mFooterView =  getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "list_show_more_footer"), null, false);

        mLoadingSpinner  = (ProgressBar) mFooterView.findViewById(ALCUtils.getResourceId("id", "loading_spinner"));
        mLoadingSpinner.setVisibility(View.GONE);
        mLoadingText 	 = (TextView) mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_text"));
        mLoadingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
        mFooterMainLayout= (LinearLayout)mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_layout"));
        // The footer's text doubles as its state: a touch triggers a load only while the text
        // reads "show more". Every touch event reaches this listener, so the isLoading check keeps
        // one tap from requesting several pages. For example, on page 1 of 3 a tap sets
        // currentPage to 2 and switches the text to "loading".
        mFooterMainLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ALCUtils.debugLog(LOGID, "Footer Click()") ;
                String footerText = mLoadingText.getText().toString();
                if(footerText.equalsIgnoreCase(getString(ALCUtils.getResourceId("string", "show_more_text"))) && !isLoading) {
                    setListFooterStatus(ALCUtils.FooterStatus.LOADING_POSTS);
                    isLoading = true;
                    ++currentPage;
                    // "BReload" switches off the cache flag, so the version response always leads
                    // on to a full menu request for the new currentPage.
                    requestToGetMenusVersionForRestaurantID("BReload");
                }
                // Returning false leaves the touch unconsumed, so the layout's normal touch
                // handling still runs.
                return false;
            }
        });
        // A MapView must receive the activity's lifecycle calls. This one gets onCreate here and
        // onResume, onPause, onLowMemory and onDestroy further down.
        getMapView().onCreate(savedInstanceState);

        setUpMapIfNeeded();

        MapsInitializer.initialize( this );

        // A restored state takes precedence over the intent, so a recreated activity keeps the
        // category it last saved.
        if(savedInstanceState!=null) {
            menuCategoryId 		= savedInstanceState.getString("cat_id");
            menuCategoryTitle 	= savedInstanceState.getString("cat_title");
        } else if((SubMenuType)getIntent().getSerializableExtra("sub_menu_type") == SubMenuType.NORMAL) {
            menuCategoryId 		= getIntent().getStringExtra("menu_cat_id");
            menuCategoryTitle 	= getIntent().getStringExtra("menu_cat_title");
        } else if((SubMenuType)getIntent().getSerializableExtra("sub_menu_type") == SubMenuType.SEARCH) {
            searchQuery 		= getIntent().getStringExtra("search_query");
        }

        setEmptyText("No results found");

        // The placeholder adapter is installed before any request starts, so updateMenu always has
        // a list to append to.
        showLoadingView(true);
        setHeaderButtons();
        setInitialAdapterToMenuList();

        // Normal categories go through the version check, which can show cached data at once;
        // searches skip the cache and request page 1 directly.
        if( (SubMenuType)getIntent().getSerializableExtra("sub_menu_type") == SubMenuType.NORMAL ) {
            requestToGetMenusVersionForRestaurantID("Load");
        } else {
            requestToGetMenusForRestaurantID();
        }
    }

    @Override
    protected boolean hasMapTab() {
        // The map tab is offered only when the intent's tab_type is "Directory", compared
        // case-insensitively.
        return getIntent().getStringExtra("tab_type").equalsIgnoreCase("Directory") ? true : false;
    }

    /**
     * Shows the category title in the toolbar, or the header image when there is no title. It also
     * adds the search button and, on Menu tabs, a refresh button.
     */
    private void setHeaderButtons() {
        ALCUtils.debugLog(LOGID, "setHeaderButtons()");
        if(!TextUtils.isEmpty(menuCategoryTitle)) {
            getToolbar().setHeaderTitle(menuCategoryTitle);
            getToolbar().showHeaderImageView(false);
        } else {
            getToolbar().showHeaderImageView(true);
        }

        mSearchItem = getToolbar().setToolbarRightButton3(ALCUtils.getResourceId("drawable", "btn_search_new"), "Search", null);
        getToolbar().formatSearchItem(mSearchItem, new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting a query opens a new SEARCH instance of this activity instead of
                // filtering this list.
                performSearch(query.trim());
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        ALCToolbar.tintHeaderSearchView(mSearchItem);
        // In SEARCH mode the search view opens pre-filled with the query. Collapsing it finishes
        // the activity, which returns the user to the screen that started the search.
        if(searchQuery.length() > 0) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
            MenuItemCompat.expandActionView(mSearchItem);
            searchView.setQuery(searchQuery, false);
            MenuItemCompat.setOnActionExpandListener(mSearchItem, new MenuItemCompat.OnActionExpandListener() {
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    finish();
                    return false;
                }
            });
            hideSoftKeyboard();
        }

        if(getIntent().getStringExtra("tab_type").equalsIgnoreCase("Menu")) {
            getToolbar().setToolbarRightButton1(ALCUtils.getResourceId("drawable", "btn_reload_square_new"), "Refresh", this);
        }
    }
	
	/**
	 * Refresh triggers a reload, and the cart button opens the shopping bag after storing this
	 * intent as the one that started the cart flow. Every click is reported as handled.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		 
		switch (item.getItemId()) {
			case ALCToolbar.RIGHT_BUTTON1:
				onReloadClick();
				break;
			case ALCToolbar.RIGHT_BUTTON_CART: {
                GlobalVariables.getInstance().setShoppingCartInitiatedIntent(this.getIntent());
                Intent shoppingBagIntent = new Intent(this, ShoppingBagActivity.class);
                startActivity(shoppingBagIntent);
			}
			default:
				break;
		}
		
		return true;
	}
	
    /**
     * Positions 0 and 1 are ignored. A SubMenu row that is not an ad opens the detail screen; a
     * MenuCategory row opens a nested SubMenuActivity for that category.
     */
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        super.onItemClick(l, v, position, id);
        onPullToRefreshComplete();
        if(position > 1) {
            ALCUtils.debugLog(LOGID, "sub menu item clicked."+position);
            if(l.getItemAtPosition(position) instanceof SubMenu) {
                if(!ALCUtils.isAdViewSelected(position)) {
                    SubMenu subMenu = (SubMenu) l.getItemAtPosition(position);
                    // The selected item carries the cart flag from the current response, so the
                    // detail screen can tell whether cart actions apply.
                    subMenu.setUsingCart(mMenuInfo.isUsingCart());
                    GlobalVariables.getInstance().setSelectedSubMenu(subMenu);
                    startMenuDetailActivity();
                }
            } else if(l.getItemAtPosition(position) instanceof MenuCategory) {
                MenuCategory menuCat = (MenuCategory) l.getItemAtPosition(position);
                startSubMenuActivity(menuCat.getCategoryId(),menuCat.getTitle(), SubMenuType.NORMAL, "");
            }
        }
    }

    /**
     * Only the category id and title are saved; onCreate reads them back before it looks at the
     * intent.
     */
    @Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putString("cat_id", menuCategoryId);
		outState.putString("cat_title",menuCategoryTitle);

        super.onSaveInstanceState(outState);
	}

    /**
     * Replaces the list with a fresh one holding only the placeholder row. It runs at start-up and
     * again when page 1 arrives, so reloads never add to stale items. Normal lists use the
     * MULTITIER layout; searches use FAVORITE.
     */
    private void setInitialAdapterToMenuList() {
        ALCUtils.debugLog(LOGID, "setInitialAdapterToMenuList()");
		showEmptyTextView(false);
        if(getIntent().getStringExtra("tab_type").equalsIgnoreCase("Menu")) {
            updateCartButtonVisibility();
        }
        mMultiTierList = new ArrayList<MultiTierMenu>();
		if( (SubMenuType)getIntent().getSerializableExtra("sub_menu_type") == SubMenuType.NORMAL ) {
            mMultiTierList.add( new SubMenu() );
			getMenuAdapter().setAdapterType(MenuAdapter.MenuAdapterType.MULTITIER);
			getMenuAdapter().setIsShowDividers(true);
		} else {
            mMultiTierList.add( new SubMenu() );
			getMenuAdapter().setAdapterType(MenuAdapter.MenuAdapterType.FAVORITE);
			getMenuAdapter().setIsShowDividers(true);
		}

        getMenuAdapter().setListData(mMultiTierList);
        getMenuAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Creates the MenuAdapter the first time it is needed and returns the same instance after
	 * that.
	 */
	private MenuAdapter getMenuAdapter() {
		if(getListAdapter() == null) {
			setListAdapter(new MenuAdapter(this));
		} 
		return (MenuAdapter)getListAdapter();
	}

    /**
     * Ignored while a pull-to-refresh is already running. Otherwise it shows the loading view and
     * requests page 1 again, bypassing the cache.
     */
    private void onReloadClick() {
		if(!getPullToRefreshListView().isRefreshing()) {
            showLoadingView(true);
            currentPage = 1;
            requestToGetMenusVersionForRestaurantID("BReload");
			GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), menuCategoryTitle, "Reload");
		}
	}

    /**
     * Pull-to-refresh restarts at page 1 and bypasses the cache the same way the toolbar reload
     * does.
     */
    @Override
    public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
        super.onRefresh(refreshView);
        currentPage = 1;
        requestToGetMenusVersionForRestaurantID("BReload");
    }

    /**
     * With a connection and a non-empty query, it logs an analytics event and opens the results in
     * a new SEARCH activity. Otherwise it shows a toast.
     */
    public void performSearch(String query) {
        hideSoftKeyboard();
        if(ALCUtils.checkConnection(this)) {
            if(query.length() > 0) {
                GAUtils.trackEvent(String.format("%s > Searched <%s>",
                        getIntent().getStringExtra("tab_name"), query), "Search");
                startSubMenuActivity("","", SubMenuType.SEARCH, query);
            } else {
                AlertUtils.showToast(this, "Please enter some value for search");
            }
        } else {
            AlertUtils.showToast(this, AlertUtils.NO_NETWORK);
        }
    }

    /**
     * Reads this category's cache file and records whether it holds any data. "Load" parses it and
     * shows it at once; "BReload" forces a full fetch by clearing the cache flag. Every request
     * type then asks the shared connection for the menu version, and MenusVersionRequestHandler
     * decides whether a full fetch follows.
     */
    private void requestToGetMenusVersionForRestaurantID(String requestType) {
        ALCUtils.debugLog(LOGID, "--- requestToGetMenusVersionForRestaurantID() ---");
        cacheResponse = FileLoader.getCacheJSONResponseFileAsString(String.format(getCacheFileType(), menuCategoryId));
        // A null cache result leaves the flag unchanged from the previous call.
        if(cacheResponse!=null) {
            if(cacheResponse.length() > 0) {
                isCacheMenuJsonFileExits = true;
            } else {
                isCacheMenuJsonFileExits = false;
            }
        }
        if(requestType.equalsIgnoreCase("Load")){
            if(isCacheMenuJsonFileExits) {
                mMenuInfo = getJSONResponseParseHandler().parseMenuResponse(cacheResponse, true);
                if(mMenuInfo != null) {
                    updateMenu("", mMenuInfo, true);
                } else {
                    // A cache file that cannot be parsed is treated as absent, so the version
                    // response triggers a full fetch and errors show their toasts.
                    isCacheMenuJsonFileExits = false;
                }
            }
        } else if(requestType.equalsIgnoreCase("BReload")) {
            isCacheMenuJsonFileExits = false;
        } else if(requestType.equalsIgnoreCase("Reload")) {
            currentPage = 1;
        }
        getHttpConnection().setHandler(new MenusVersionRequestHandler());
        getHttpConnection().get(String.format("%sv2/menus.php?rid=%s&cid=%s&type=%s&api_ver=4&ver=T",
                ALCSettings.API_SERVER_URL, GlobalVariables.getInstance().getRestaurantId(), menuCategoryId,getAPIType()));

    }

    /**
     * Builds the page request from currentPage. Normal mode uses the category endpoint; SEARCH
     * uses the search endpoint with the URL-encoded query and the tab's index from the intent.
     * Each call uses its own HttpConnection, whose replies go to MenusRequestHandler.
     */
    private void requestToGetMenusForRestaurantID() {
        ALCUtils.debugLog(	LOGID, "--- requestToGetMenusForRestaurantID()---");

        String apiStr = String.format(	"%sv2/menus.php?rid=%s&cid=%s&page=%s&type=%s&api_ver=4",
                ALCSettings.API_SERVER_URL,
                GlobalVariables.getInstance().getRestaurantId(),
                menuCategoryId,
                currentPage, getAPIType()
        );

        if((SubMenuType)getIntent().getSerializableExtra("sub_menu_type") == SubMenuType.SEARCH) {

            apiStr = String.format(	"%sv2/menu_search.php?rid=%s&page=%s&type=%s&search=%s&no=%s&api_ver=4",
                    ALCSettings.API_SERVER_URL,
                    GlobalVariables.getInstance().getRestaurantId(),
                    currentPage, getAPIType(),
                    ALCUtils.toURLEncoder(searchQuery),
                    ((Tab)getIntent().getParcelableExtra("key_tab")).getIndex()
            );
        }

        HttpConnection httpConnection = new HttpConnection(this);
        httpConnection.setHandler(new MenusRequestHandler());
        httpConnection.get(apiStr);
    }

    /**
     * Handles the version reply. On error or no network it clears the loading and refresh
     * indicators and rolls back any pending footer load. It shows a toast only when no cached
     * content is on screen.
     */
    private class  MenusVersionRequestHandler extends Handler {

        public void handleMessage(Message message) {

            switch (message.what) {
                case HttpConnection.DID_ERROR:
                    showLoadingView(false);
                    onPullToRefreshComplete();
                    restoreFooterAfterFailedLoad();
                    if(!isCacheMenuJsonFileExits) {
                        AlertUtils.showToast(SubMenuActivity.this, AlertUtils.SERVER_ERROR);
                    }
                    break;

                case HttpConnection.DID_SUCCEED:

                    String serverResponse = (String)message.obj;
                    ALCUtils.debugLog(LOGID,"---Menus Version:---\n" + serverResponse + "\n---Response End---");
                    // With a cache, a different version deletes the cached "menu" JSON files and
                    // fetches fresh data, while a matching version keeps the cached list already
                    // shown. Without a cache, the full fetch always follows.
                    if(isCacheMenuJsonFileExits){
                        ALCUtils.debugLog(LOGID,"---File already exits in Cache---");
                        if(!getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse,cacheResponse)) {
                            ALCUtils.debugLog(LOGID,"---Both version's are not same---");
                            FileLoader.deleteCacheJSONHasFileNameStr("menu");
                            requestToGetMenusForRestaurantID();
                        } else {
                            ALCUtils.debugLog(LOGID,"---Both version's are same---");
                            showLoadingView(false);
                        }
                    } else {
                        ALCUtils.debugLog(LOGID,"---File not exits in cache---");
                        requestToGetMenusForRestaurantID();
                    }
                    break;

                case HttpConnection.NO_NETWORK_CONNECTIVITY:
                    showLoadingView(false);
                    restoreFooterAfterFailedLoad();
                    onPullToRefreshComplete();
                    if(!isCacheMenuJsonFileExits) {
                        AlertUtils.showToast(SubMenuActivity.this, AlertUtils.NO_NETWORK);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Handles the full menu page. Parsed pages go to updateMenu. An unparsable reply is only
     * logged and hides the loading view, without any toast or footer rollback.
     */
    private class  MenusRequestHandler extends Handler {

        public void handleMessage(Message message) {

            switch (message.what) {
                case HttpConnection.DID_ERROR:
                    onPullToRefreshComplete();
                    restoreFooterAfterFailedLoad();
                    showLoadingView(false);
                    if(!isCacheMenuJsonFileExits) {
                        AlertUtils.showToast(SubMenuActivity.this, AlertUtils.SERVER_ERROR);
                    }
                    break;

                case HttpConnection.DID_SUCCEED:

                    String serverResponse = (String)message.obj;
                    ALCUtils.debugLog(LOGID, "---Menus:---\n" + serverResponse + "\n---End---");
                    MenuInfo menuInfo = getJSONResponseParseHandler().parseMenuResponse(serverResponse, true);
                    if(menuInfo != null) {
                        updateMenu(serverResponse, menuInfo, false);
                    } else {
                        ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
                        showLoadingView(false);
                    }
                    onPullToRefreshComplete();
			    	hideSoftKeyboard();
                    break;

                case HttpConnection.NO_NETWORK_CONNECTIVITY:	
                    onPullToRefreshComplete();
                    restoreFooterAfterFailedLoad();
                    showLoadingView(false);
                    if(!isCacheMenuJsonFileExits) {
                        AlertUtils.showToast(SubMenuActivity.this, AlertUtils.NO_NETWORK);
                    }
                    break;

                default:
                    break;	
            }
        }
    }

    /**
     * Merges one page into the list. Server page 1 of a NORMAL category is written to the cache;
     * page 1 from either source resets the list first. Items are appended with distances, the
     * markers are redrawn from the whole list, and the paging state comes from the response.
     */
    private void updateMenu(String serverResponse, MenuInfo menuInfo, boolean isFromCache) {
        ALCUtils.debugLog(LOGID, "---updateMenu()---");
        mMenuInfo = menuInfo;

        showLoadingView(false);
        if( (SubMenuType)getIntent().getSerializableExtra("sub_menu_type") == SubMenuType.NORMAL ) {
            if(!isFromCache) {
                // A NullPointerException while caching is printed and ignored, so the page still
                // appears.
                try {
                    if(mMenuInfo.getCurrentPage() == 1 ) {
                        FileLoader.cacheJSONResponseAsFile(serverResponse, String.format(getCacheFileType(), menuCategoryId));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

        if(mMenuInfo.getCurrentPage() == 1) {
            setInitialAdapterToMenuList();
            getMenuAdapter().notifyDataSetChanged();
        }

        if(mMenuInfo.getMultiTierMenuList().size() > 0) {
            showEmptyTextView(false);
            Location cLocation = getLocation();

            for( MultiTierMenu multiTierMenu : mMenuInfo.getMultiTierMenuList()) {
                if(multiTierMenu instanceof SubMenu) {
                    double lat = ( (SubMenu)multiTierMenu).getLatitude();
                    double lng = ( (SubMenu)multiTierMenu).getLongitude();
                    // Items with a NaN coordinate or a latitude of exactly 0 get no distance. The
                    // rest get their distance from the current location, formatted in kilometres.
                    if(!Double.isNaN(lat) && !Double.isNaN(lng) && Double.compare(lat, 0) != 0) {
                        double dist = LocationUtils.getDistanceInMeters(lat, lng, cLocation);
                        ((SubMenu) multiTierMenu).setDistanceWithUnit(LocationUtils.getDistance(dist, "Km"));
                    }
                }
                mMultiTierList.add(multiTierMenu);
            }
            addMarkersToMap(mMultiTierList);

            isLoading 		= false;
            // The page number is taken from the response rather than from the request. For
            // example, after a "show more" tap moved currentPage to 3, a reply for page 3 of 3
            // confirms 3 and removes the footer.
            currentPage 	= mMenuInfo.getCurrentPage() ;
            totalPageCount 	= mMenuInfo.getTotalPageCount();

            if(currentPage < totalPageCount) {
                // The footer is removed before it is added, so it is never attached twice. It
                // stays only while more pages remain, e.g. page 2 of 5.
                getListView().removeFooterView(mFooterView);
                getListView().addFooterView(mFooterView, null, true);
                setListFooterStatus(ALCUtils.FooterStatus.LOAD_MORE_POSTS);
            } else {
                getListView().removeFooterView(mFooterView);
            }
            getMenuAdapter().notifyDataSetChanged();
        } else if(getMenuAdapter().getCount() == 1 && (SubMenuType)getIntent().getSerializableExtra("sub_menu_type") == SubMenuType.NORMAL) {
            showEmptyTextView(true);
        } else if(getMenuAdapter().getCount() == 1 && (SubMenuType)getIntent().getSerializableExtra("sub_menu_type") == SubMenuType.SEARCH) {
            showEmptyTextView(true);
        }
        ALCUtils.debugLog(LOGID,"TotalPageCount : " + totalPageCount + "\nCurrentPage : " + currentPage);
    }

    /**
     * The selected SubMenu has already been placed in GlobalVariables; the intent carries only the
     * tab name, the tab type and a false favorite flag.
     */
    private void startMenuDetailActivity() {
        Intent menuDetailIntent = new Intent(this, MenuDetailActivity.class);
        menuDetailIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
        menuDetailIntent.putExtra("tab_type", getIntent().getStringExtra("tab_type"));
        menuDetailIntent.putExtra("is_favorite", false);
        startActivity(menuDetailIntent);
    }

    /**
     * Passes the tab extras on to the new screen. Category extras are always written, and SEARCH
     * also adds the query, so the new instance picks its mode from sub_menu_type.
     */
    private void startSubMenuActivity(String catId, String catTitle, SubMenuType subMenuType, String searchQuery) {
        Intent subMenuIntent = new Intent(this, SubMenuActivity.class);
        subMenuIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
        subMenuIntent.putExtra("tab_type", getIntent().getStringExtra("tab_type"));
        subMenuIntent.putExtra("key_tab", getIntent().<Tab>getParcelableExtra("key_tab"));
        subMenuIntent.putExtra("menu_cat_id", catId);
        subMenuIntent.putExtra("menu_cat_title", catTitle);
        if(subMenuType == SubMenuType.NORMAL) {
            subMenuIntent.putExtra("menu_cat_id", catId);
            subMenuIntent.putExtra("menu_cat_title", catTitle);
            subMenuIntent.putExtra("sub_menu_type", SubMenuType.NORMAL);
        } else {
            subMenuIntent.putExtra("search_query", searchQuery);
            subMenuIntent.putExtra("sub_menu_type", SubMenuType.SEARCH);
        }
        startActivity(subMenuIntent);
    }

    /**
     * Routes marker and info-window clicks to this activity and turns on the my-location layer.
     */
    private void setUpMap() {
        mMap.setOnMarkerClickListener( this );
        mMap.setOnInfoWindowClickListener( this );
        mMap.setMyLocationEnabled(true);
    }
    /**
     * Fetches the map from the map view once. If the map view returns none, mMap stays null and
     * the map is set up on a later call.
     */
    private void setUpMapIfNeeded() {

        if (mMap == null) {

            mMap = getMapView().getMap();

            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * The marker's stored index points into mMultiTierList, which still holds the items the
     * markers were drawn from, so the tapped item opens in the detail screen just as a list click
     * would.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        int position = mMarkerObjectMap.get(marker).intValue();
        if(mMultiTierList.size() > 1 && mMultiTierList.get(position) instanceof SubMenu) {
            SubMenu subMenu = (SubMenu)mMultiTierList.get(position);
            subMenu.setUsingCart(mMenuInfo.isUsingCart());
            GlobalVariables.getInstance().setSelectedSubMenu(subMenu);
            startMenuDetailActivity();
        }
    }

    /**
     * Returning false keeps the map's default marker behaviour, which shows the info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Redraws every marker from scratch. Index 0 is skipped, and a SubMenu gets a marker only when
     * both coordinates are numbers, its latitude is not 0, and both lie within the range checks
     * for ±90 and ±180. Any exception while drawing is printed, leaving whatever markers were
     * already placed.
     */
    private void addMarkersToMap(List<MultiTierMenu> multiTierMenuList) {
        ALCUtils.debugLog(LOGID, "addMarkersToMap()");
        onClearMap();
        mMarkerObjectMap.clear();
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            int size = multiTierMenuList.size();
            boolean isVisibleMarker = false;
            double lat  = 0;
            if (size > 1 ) {
                // index 0 holds the placeholder header item
                for( int  i = 1 ; i <  size; i++) {
                    MultiTierMenu multiTierMenu = multiTierMenuList.get(i);
                    if(multiTierMenu instanceof SubMenu) {
                        SubMenu subMenu = ( (SubMenu)multiTierMenu);
                        if(    !Double.isNaN(subMenu.getLatitude())
                            && !Double.isNaN(subMenu.getLongitude())
                            && Double.compare(lat, subMenu.getLatitude()) != 0
                            && ALCUtils.validGPSRange(subMenu.getLatitude(), 90)
                            && ALCUtils.validGPSRange(subMenu.getLongitude(), 180)) {

                            isVisibleMarker = true;
                            LatLng latLng = new LatLng(subMenu.getLatitude(), subMenu.getLongitude());

                            Marker marker = getMapView().getMap().addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .title( subMenu.getTitle() )
                                    .snippet(  subMenu.getAddress())
                                    .icon(	BitmapDescriptorFactory.fromResource(
                                            ALCUtils.getResourceId("drawable", "marker")))
                            );
                            mMarkerObjectMap.put(marker, i);
                            builder.include(latLng);
                        }
                    }
                }
                // The bounds move is delayed until the next camera change because newLatLngBounds
                // needs the map to have been laid out. The listener removes itself after one use;
                // the padding is 50 pixels.
                if(isVisibleMarker) {
                    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            SubMenuActivity.this.mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                            SubMenuActivity.this.mMap.setOnCameraChangeListener(null);
                        }
                    });
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkReady() {

        return mMap != null;
    }

    /**
     * Removes all markers; it does nothing when no map is available.
     */
    public void onClearMap() {

        if ( !checkReady() ){
            return;
        }

        mMap.clear();
    }

    /**
     * LOAD_MORE_POSTS shows the "show more" text without a spinner, and LOADING_POSTS shows the
     * loading text with a spinner. The footer touch listener reads this text to decide whether a
     * tap starts a load.
     */
    private void setListFooterStatus(ALCUtils.FooterStatus loadType) {

        ALCUtils.debugLog(LOGID, "setArticleListFooterStatus() : "+ loadType);
        ALCUtils.debugLog(LOGID, ""+ mFooterView);
        mLoadingText.setVisibility(View.VISIBLE);

        switch (loadType){

            case LOAD_MORE_POSTS:
                mFooterView.setVisibility(View.VISIBLE);
                mLoadingText.setText( ALCUtils.getResourceId("string", "show_more_text"));
                mLoadingSpinner.setVisibility(View.GONE);
                break;

            case LOADING_POSTS:
                mFooterView.setVisibility(View.VISIBLE);
                mLoadingText.setText( ALCUtils.getResourceId("string", "loading_text"));
                mLoadingSpinner.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
    }

    /**
     * Only acts while a "show more" load is pending. It puts currentPage back to the last page
     * received, e.g. from 3 to 2, and restores the footer so the user can tap again.
     */
    private void restoreFooterAfterFailedLoad() {
        if(isLoading) {
            isLoading = false;
            currentPage = mMenuInfo.getCurrentPage();
            setListFooterStatus(ALCUtils.FooterStatus.LOAD_MORE_POSTS);
        }
    }

    /**
     * Before any response arrives, mMenuInfo is null, so only the badge update runs. Once a
     * response is known, a cart-using menu shows the cart button in place of refresh; otherwise
     * the refresh button is set again.
     */
    private void updateCartButtonVisibility() {
        ALCUtils.debugLog(LOGID, "updateCartButtonVisibility()");
        if(mMenuInfo!=null) {
            if (mMenuInfo.isUsingCart())
            {
                mCartIsVisible = true;
                getToolbar().showCartButton(this, 0);
                getToolbar().setToolbarRightButton1(0,null,null);
            } else {
                getToolbar().setToolbarRightButton1(
                        ALCUtils.getResourceId("drawable", "btn_reload_square"), "Refresh", this);
            }
        }
        updateCartBadge();
    }

	/**
	 * "directory" for Directory tabs and "menu" for every other tab type; this value fills the
	 * type parameter in each request.
	 */
	private String getAPIType() {
        return getIntent().getStringExtra("tab_type")
                .equalsIgnoreCase("Directory") ?
                "directory" : "menu";
	}
	
	/**
	 * Returns the format string that turns a category id into this screen's cache file name.
	 */
	private String getCacheFileType() {
        return getIntent().getStringExtra("tab_type")
                .equalsIgnoreCase("Directory") ?
                FileCache.SUB_DIRECTORY_JSON() :
                FileCache.SUB_DIRECTORY_JSON();
	}

    /**
     * The badge shows the stored CART_COUNT only when one is saved and the menu uses a cart;
     * otherwise it shows -1. Nothing changes until the cart button has been made visible.
     */
    private void updateCartBadge() {

        SharedPreferences sharedPreference = ALCUtils.getSharedPreference();
        if(mMenuInfo!=null) {
            int cartCount = -1;
            if (sharedPreference.contains("CART_COUNT") && mMenuInfo.isUsingCart()) {
                cartCount = sharedPreference.getInt("CART_COUNT", -1);
            }
            ALCUtils.debugLog(LOGID, "cartCount - " + cartCount);
            if (mCartIsVisible) {
                getToolbar().updateCartNumber(cartCount);
            }
        }
    }

    /**
     * A successful return from product options may have changed the cart, so the badge is reread
     * from preferences.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == ProductOptionsActivity.PRODUCT_OPTION_REQUEST_CODE){

            if (resultCode == RESULT_OK){

                updateCartBadge();
            }
        }
    }

	/**
	 * On Menu tabs the cart button and badge are refreshed each time the screen returns. The badge
	 * update waits until the adapter holds more than the placeholder row.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");

		hideSoftKeyboard();

		getMapView().onResume();

		if(getIntent().getStringExtra("tab_type").equalsIgnoreCase("Menu")) {
            updateCartButtonVisibility();
            if (getMenuAdapter().getCount() > 1) {
                updateCartBadge();
            }
        }
        GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), menuCategoryTitle);
    }

    /**
     * Closes this screen directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		getMapView().onLowMemory();
	}

	/**
	 * The map view is paused before the activity itself is paused.
	 */
	@Override
	public void onPause() {
		getMapView().onPause();
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
	}

	@Override
	public void onStop() {
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(getMapView() != null) {
			getMapView().onDestroy();
		}
	}

}
