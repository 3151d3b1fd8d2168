package com.belvinor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;

import com.belvinor.parse.AboutUs;
import com.belvinor.parse.BranchInfo;
import com.belvinor.parse.GalleryInfo;
import com.belvinor.parse.Restaurant;
import com.belvinor.parse.StampInfo;
import com.belvinor.parse.SubMenu;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.parse.TrackInfo;
import com.belvinor.parse.WPAPI;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.HashMap;

/**
 * Process-wide state. Static flags live on the class. The other fields belong to the single
 * instance, which exists only after createInstance().
 */
public class GlobalVariables {

    /**
     * restaurantId starts with this value and returns to it after clearsRestaurantId().
     */
    private static final String BLANK_RESTAURANT_ID_VALUE = "";

    /**
     * This is null until createInstance() and is never replaced afterwards.
     */
    private static GlobalVariables instance;

    /**
     * Determines whether the user has been redirected to the detail view
     * <p>
     * fragment form scan view using QRCode scanning or FaceBook share message.
     */
    public static boolean isComingFromDetailViewFragment = false;

    /**
     * Determines whether the user has been redirected to the detail view using
     * QRCode scanning or
     * <p>
     * FaceBook share message.
     */
    public static boolean isComingFromDetailView = false;

    /**
     * Indicates successful authentication.
     */

    public static boolean isFromPasscodeSuccess = false;

    /** Indicates updating Branch in Stamp view. */
    public static boolean isUpdatingBranchStamps = false;

    /** Tells whether user comes more list tabs or not */

    public static boolean isComingFromMoreTabs = false;

    /** tells tabs list contains any badges tabs or not */

    public static boolean isMoreTabHasBadgeTabs = false;

    public static boolean isComingFromThemeActivity = false;

    /* show device did rotate */
    public static boolean deviceDidRotate = false;

    /**
     * flag to track if membership is enabled
     */
    public boolean membershipEnabled = false;

    /**
     * flag to track if login to be forcefully shown
     */
    public boolean forceLogin = false;

    /**
     * The restaurant id, which uniquely identifies restaurant of a branch.
     */
    private String restaurantId = BLANK_RESTAURANT_ID_VALUE;

    /**
     * Theme infomation.
     */
    private ThemeInfo mThemeInfo;

    /**
     * SubMenu of the Main Menu Item selected.
     */
    private SubMenu selectedSubMenu;

    /**
     * About us object.
     */
    private AboutUs mAboutUs;

    /**
     * Selected branch object.
     */
    private Restaurant selectedRestaurant;

    /**
     * Branch information object.
     */
    private BranchInfo mBranchInfo;

    /**
     * Counter for holding page content index to display while swiping.
     */
    private int currentPageIndex = 0;
    /**
     * clearAllData() resets this to 0 together with currentPageIndex.
     */
    private int currentPromotionPageIndex = 0;

    /**
     * Counter for holding banner image index to display while swiping.
     */
    private int bannerCurrentPage = 0;

    /**
     * Header image name.
     */
    private String headerImageName;

    /**
     * Header bitmap image.
     */
    private Bitmap headerBitmap;

    /**
     * Stamp information object.
     */
    private StampInfo mStampInfo;

    public String getHeaderImageName() {
        return headerImageName;
    }

    public void setHeaderImageName(String headerImageName) {
        this.headerImageName = headerImageName;
    }

    public String getHeaderImageURL() {
        return headerImageURL;
    }

    public void setHeaderImageURL(String headerImageURL) {
        this.headerImageURL = headerImageURL;
    }

    /**
     * clearAllData() does not clear this.
     */
    private String headerImageURL;

    public Bitmap getHeaderBitmap() {
        return headerBitmap;
    }

    public void setHeaderBitmap(Bitmap headerBitmap) {
        this.headerBitmap = headerBitmap;
    }

    /**
     * This returns the stored map itself, so a change made by one caller is seen by every reader.
     */
    public HashMap<String, Object> getCommentCounter() {
        return commentCounter;
    }

    /**
     * The caller's map is stored by reference, not copied.
     */
    public void setCommentCounter(HashMap<String, Object> commentCounter) {
        this.commentCounter = commentCounter;
    }

    /**
     * Comment counters.
     */

    private HashMap<String, Object> commentCounter;

    /**
     * The gallery detail object containing both title and the image object.
     */
    private GalleryInfo mGalleryDetail;

    /**
     * The rootmenu list position state.
     */
    private String currentRootMenuState = "branch.state";

    /**
     * The main menu list item position state.
     */
    private int menuItemState = 0;
    /**
     * The event menu list item position state.
     */
    private int eventItemState = 0;
    /**
     * The locations menu list item position state.
     */
    private int locationItemState = 0;

    /**
     * Current Image to be loaded for more gallery.
     */
    private Bitmap loadingDetailImage;

    /**
     * Product detail image object.
     */
    private Bitmap loadingThumbImage;

    /**
     * WPAPI object containing all feeds,wordpress info & posts page info.
     */
    private WPAPI wpAPIs;

    /**
     * TrackInfo object
     */
    private TrackInfo mTrackInfo = null;

    /**
     * This stays null until setScannedItemId() is called, and clearAllData() keeps it.
     */
    private String scannedItemId = null;

    private boolean isMenuCategoryType = false;

    /* current lat long */
    private Location currentLocation = null;

    /**
     * This is held apart from mThemeInfo, and clearAllData() nulls both.
     */
    private ThemeInfo serverThemeInfo;

    private String serverThemeResponse;

    /**
     * This survives clearAllData().
     */
    private Intent mShoppingCartInitiatedIntent;

    /**
     * Ordering type
     * 
     */
    private String mCurrentInterfaceType;

    /**
     * The constructor is private, so createInstance() is the only way to build an instance.
     */
    private GlobalVariables() {
    }

    /**
     * Creates an singleton instance of GlobalVariables.
     * <p>
     */
    public static void createInstance() {
        ALCUtils.debugLog("LOGID", "Create GlobalVariable Instance");
        // Repeat calls keep the existing instance and all its data.
        if (instance == null) {
            instance = new GlobalVariables();
        }
    }

    /**
     * Gets the single instance of GlobalVariables.
     * <p>
     * 
     * @return single instance of GlobalVariables
     */
    public static GlobalVariables getInstance() {
        // This returns null before createInstance(). BelviNorApplication.onCreate creates the
        // instance before its first use there.
        return instance;
    }

    /**
     * Returns the restaurant id.
     * <p>
     * 
     * @return the restaurant id
     */
    public String getRestaurantId() {
        return restaurantId;
    }

    public int getBannerCurrentPage() {
        return bannerCurrentPage;
    }

    public void setBannerCurrentPage(int bannerCurrentPage) {
        this.bannerCurrentPage = bannerCurrentPage;
    }

    /**
     * Sets the restaurant id.
     * <p>
     * 
     * @param restaurantId
     *            the new restaurant id
     */
    public void setRestaurantId(String restaurantId) {
        // The value is stored as given, with no check for null or blank.
        this.restaurantId = restaurantId;
    }

    /**
     * Clears the restaurants id.
     * <p>
     */
    public void clearsRestaurantId() {
        // This sets the id back to blank and leaves the selected branch untouched.
        this.restaurantId = BLANK_RESTAURANT_ID_VALUE;
    }

    /**
     * Gets the themeInfo object.
     * <p>
     * 
     * @return the theme info
     */
    public ThemeInfo getThemeInfo() {
        return mThemeInfo;
    }

    /**
     * Sets the theme info.
     * <p>
     * 
     * @param mThemeInfo
     *            the new theme info
     */
    public void setThemeInfo(ThemeInfo mThemeInfo) {
        this.mThemeInfo = mThemeInfo;
    }

    /**
     * Gets the selected submenu object.
     * <p>
     * 
     * @return the selected sub menu
     */
    public SubMenu getSelectedSubMenu() {
        return selectedSubMenu;
    }

    /**
     * Sets the selected sub menu.
     * <p>
     * 
     * @param selectedSubMenu
     *            the new selected sub menu
     */
    public void setSelectedSubMenu(SubMenu selectedSubMenu) {
        this.selectedSubMenu = selectedSubMenu;
    }

    /**
     * Gets the AboutUs object.
     * <p>
     * 
     * @return the AboutUs object
     */
    public AboutUs getAboutUs() {
        return mAboutUs;
    }

    /**
     * Sets the AboutUs object.
     * <p>
     * 
     * @param mAboutUs
     *            the new AboutUs info.
     */
    public void setAboutUs(AboutUs mAboutUs) {
        this.mAboutUs = mAboutUs;
    }

    /**
     * Gets the selected branch object.
     * <p>
     * 
     * @return the selected branch
     */
    public Restaurant getSelectedBranch() {
        return selectedRestaurant;
    }

    /**
     * Sets the selected branch.
     * <p>
     * 
     * @param selectedBranch
     *            the new selected branch
     */
    public void setSelectedBranch(Restaurant selectedBranch) {
        this.selectedRestaurant = selectedBranch;
    }

    /**
     * Gets the branch Info object.
     * <p>
     * 
     * @return the branch info object.
     */
    public BranchInfo getBranchInfo() {
        return mBranchInfo;
    }

    /**
     * Sets the branch Info.
     * <p>
     * 
     * @param mBranchInfo
     *            the new branch Info
     */
    public void setBranchInfo(BranchInfo mBranchInfo) {
        this.mBranchInfo = mBranchInfo;
    }

    /**
     * Gets the stamp info object.
     * <p>
     * 
     * @return the stamp info object
     */
    public StampInfo getStampInfo() {
        return mStampInfo;
    }

    /**
     * Sets the stamp info object.
     * <p>
     * 
     * @param mStampInfo
     *            the new stamp info object
     */
    public void setStampInfo(StampInfo mStampInfo) {
        this.mStampInfo = mStampInfo;
    }

    /**
     * Gets the current page index.
     * <p>
     * 
     * @return the current page index
     */
    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    /**
     * Sets the current page index.
     * <p>
     * 
     * @param currentPageIndex
     *            the current page index
     */
    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    /**
     * Gets the current promotion page index.
     * <p>
     * 
     * @return the current promotion page index
     */
    public int getPromotionCurrentPageIndex() {
        return currentPromotionPageIndex;
    }

    /**
     * Sets the current promotion page index.
     * <p>
     * 
     * @param currentPromotionPageIndex
     *            the current promotion page index
     */
    public void setPromotionCurrentPageIndex(int currentPromotionPageIndex) {
        this.currentPromotionPageIndex = currentPromotionPageIndex;
    }

    /**
     * Gets the current root menu state.
     * <p>
     * 
     * @return the current root menu state
     */
    public String getCurrentRootMenuState() {
        return currentRootMenuState;
    }

    /**
     * Sets the current root menu state.
     * <p>
     * 
     * @param currentRootMenuState
     *            the new current root menu state
     */
    public void setCurrentRootMenuState(String currentRootMenuState) {
        this.currentRootMenuState = currentRootMenuState;
    }

    /**
     * Gets the menu item state.
     * <p>
     * 
     * @return the menu item state
     */
    public int getMenuItemState() {
        return menuItemState;
    }

    /**
     * Sets the menu item state.
     * <p>
     * 
     * @param menuItemState
     *            the new menu item state
     */
    public void setMenuItemState(int menuItemState) {
        this.menuItemState = menuItemState;
    }

    /**
     * Gets the event item state.
     * <p>
     * 
     * @return the event item state
     */
    public int getEventItemState() {
        return eventItemState;
    }

    /**
     * Sets the event item state.
     * <p>
     * 
     * @param eventItemState
     *            the new event item state
     */
    public void setEventItemState(int eventItemState) {
        this.eventItemState = eventItemState;
    }

    /**
     * Gets the location item state.
     * <p>
     * 
     * @return the location item state
     */
    public int getLocationItemState() {
        return locationItemState;
    }

    /**
     * Sets the location item state.
     * <p>
     * 
     * @param locationItemState
     *            the new location item state
     */
    public void setLocationItemState(int locationItemState) {
        this.locationItemState = locationItemState;
    }

    /**
     * Gets the gallery detail object.
     * <p>
     * 
     * @return the gallery detail
     */
    public GalleryInfo getGalleryDetail() {
        return mGalleryDetail;
    }

    /**
     * Sets the gallery detail object.
     * <p>
     * 
     * @param mGalleryDetail
     *            the new gallery detail
     */
    public void setGalleryDetail(GalleryInfo mGalleryDetail) {
        this.mGalleryDetail = mGalleryDetail;
    }

    /**
     * Gets the current loading detail image.
     * <p>
     * 
     * @return the loading detail image
     */
    public Bitmap getLoadingDetailImage() {
        return loadingDetailImage;
    }

    /**
     * Sets the current loading detail image.
     * <p>
     * 
     * @param loadingDetailImage
     *            the new loading detail image
     */
    public void setLoadingDetailImage(Bitmap loadingDetailImage) {
        this.loadingDetailImage = loadingDetailImage;
    }

    /**
     * Gets the current loading thumb image.
     * 
     * @return the loading thumb image
     */
    public Bitmap getLoadingThumbImage() {
        return loadingThumbImage;
    }

    /**
     * Sets the current loading thumb image.
     * <p>
     * 
     * @param loadingThumbImage
     *            the new loading thumb image
     */
    public void setLoadingThumbImage(Bitmap loadingThumbImage) {
        this.loadingThumbImage = loadingThumbImage;
    }

    /**
     * Gets the WPAPI object.
     * <p>
     * 
     * @return the WPAPI object
     */
    public WPAPI getWPAPIs() {
        return wpAPIs;
    }

    /**
     * Sets the WPAPI object.
     * <p>
     * 
     * @param wpAPIs
     *            the new WPAPI object
     */
    public void setWPAPIs(WPAPI wpAPIs) {
        this.wpAPIs = wpAPIs;
    }

    /**
     * Gets the Tracker object.
     * <p>
     * 
     * @return the TrackInfo object
     */
    public TrackInfo getTrackInfo() {
        return mTrackInfo;
    }

    /**
     * Sets the Tracker object.
     * <p>
     * 
     * @param mTrackInfo
     *            the new TrackInfo object
     */
    public void setTrackInfo(TrackInfo mTrackInfo) {
        this.mTrackInfo = mTrackInfo;
    }

    /**
     * Gets the scanned item id.
     * <p>
     * 
     * @return the scanned item id
     */
    public String getScannedItemId() {
        return scannedItemId;
    }

    /**
     * Sets the scanned item id.
     * <p>
     * 
     * @param scannedItemId
     *            the new scanned item id
     */
    public void setScannedItemId(String scannedItemId) {
        this.scannedItemId = scannedItemId;
    }

    /**
     * Gets the current menu category type.
     * <p>
     * 
     * @return the current menu category type
     */
    public boolean getIsMenuCategoryType() {
        return isMenuCategoryType;
    }

    /**
     * Sets the current menu category type.
     * <p>
     * 
     * @param isMenuCategoryType
     *            the new current menu category type.
     */
    public void setIsMenuCategoryType(boolean isMenuCategoryType) {
        this.isMenuCategoryType = isMenuCategoryType;
    }

    /**
     * Sets the current location.
     * <p>
     * 
     * @param currentLocation
     *            the updated current location
     */
    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    /**
     * gets the current location.
     * <p>
     * 
     * @return currentLocation the current location
     */
    public Location getCurrentLocation() {
        return currentLocation;
    }

    /** for getting server theme info from new theme call */
    public ThemeInfo getServerThemeInfo() {
        return serverThemeInfo;
    }

    public void setServerThemeInfo(ThemeInfo serverThemeInfo) {
        this.serverThemeInfo = serverThemeInfo;
    }

    /** for storing theme info from server theme call */
    public String getServerThemeResponse() {
        return serverThemeResponse;
    }

    public void setServerThemeResponse(String serverThemeResponse) {
        this.serverThemeResponse = serverThemeResponse;
    }

    /** Intent that initiated the shopping cart */
    public Intent getShoppingCartInitiatedIntent() {
        return mShoppingCartInitiatedIntent;
    }

    public void setShoppingCartInitiatedIntent(Intent mShoppingCartInitiatedIntent) {
        this.mShoppingCartInitiatedIntent = mShoppingCartInitiatedIntent;
    }

    public String getCurrentInterfaceType() {
        return mCurrentInterfaceType;
    }

    public void setCurrentInterfaceType(String mCurrentInterfaceType) {
        this.mCurrentInterfaceType = mCurrentInterfaceType;
    }

    /**
     * for updating app contants when theme changes assigning new vales to
     * settings.java as they will be used in other classes
     */
    public void updateAppContants(ThemeInfo mThemeInfo) {
        // mThemeInfo must be non-null. The parameter shadows the field, so the stored theme stays
        // unchanged, and only the static ALCSettings values read by other classes are overwritten.
        ALCSettings.GOOGLE_ANALYTICS_ID = mThemeInfo.getGoogleAnalyticsID();
        ALCSettings.ALC_ANDROID_PLAY_URL = mThemeInfo.getGooglePlayUrl();
        ALCSettings.NEW_APP_VERSTION = mThemeInfo.getAndroidAppVersion();
        ALCSettings.FB_APP_ID = mThemeInfo.getFbAppId();
        ALCSettings.SHARE_SERVER_URL = mThemeInfo.getShareServerUrl();
        ALCSettings.MENU_ORDER_SERVER_URL = mThemeInfo.getMenuOrderServerUrl();

        ALCSettings.TWITTER_APP_ID = mThemeInfo.getTwitterAppId();
        ALCSettings.ADMOB_ID = mThemeInfo.getAdmobID();
        ALCSettings.ADMOB_TO_SHOW = mThemeInfo.getAdmobToShow();

    }

    /**
     * Clears all global data for theme change.
     */
    public void clearAllData() {
        /*
         * Clear Model objects.
         */

        isFromPasscodeSuccess = false;
        // Only theme-dependent content is reset. restaurantId, the selected branch, header image
        // name and URL, comment counters, detail image, banner page, root menu state, scanned item
        // id, location, cart intent, interface type, membershipEnabled, forceLogin and every
        // static flag except isFromPasscodeSuccess keep their values.
        mThemeInfo = null;
        selectedSubMenu = null;
        mAboutUs = null;
        mBranchInfo = null;
        currentPageIndex = 0;
        currentPromotionPageIndex = 0;
        mStampInfo = null;
        mGalleryDetail = null;
        eventItemState = 0;
        menuItemState = 0;
        locationItemState = 0;
        // Only the thumb image is dropped, and loadingDetailImage stays.
        loadingThumbImage = null;
        headerBitmap = null;
        wpAPIs = null;
        mTrackInfo = null;
        isMenuCategoryType = false;
        // The server theme copies are cleared as well.
        serverThemeInfo = null;
        serverThemeResponse = null;
    }
}
