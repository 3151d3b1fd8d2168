/*
 * Turns JSON text from the server and from cached responses into the app's model objects, and in a
 * few places pushes the results into shared state. Most parse methods wrap the string in a
 * JSONObject and copy fields with opt getters, so absent keys become empty strings, zero, false or
 * NaN; on a JSONException they either return null or return what was built so far. updateThemeInfo
 * reads the ThemeInfo already held by GlobalVariables and writes colours, typefaces, URLs and IDs
 * into static ALCSettings fields, so a parsed theme must be stored there before it runs. Stamp
 * parsing reads and changes the branch list held by GlobalVariables, and promotion parsing merges
 * in redeemed and shared coupon records read from the file cache.
 */
package com.belvinor.parse;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.text.TextUtils;

import com.belvinor.BelviNorApplication;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.gps.CurrentLocationManager;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;
import com.belvinor.util.FontList;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-response state: each method parses only the string it is given, so one instance can
 * serve many responses in turn.
 */
public class JSONResponseParseHandler {
	private static String LOGID = "JSONResponseParseHandler";
	private final boolean DEBUG;
	
	/**
	 * Resource and cache access in this class goes through BelviNorApplication.getAppContext(),
	 * not through this argument.
	 */
	public JSONResponseParseHandler(Context context) {
		DEBUG = false;
	}

	/**
	 * Returns the top-level Version string. It is an empty string when the key is absent, and null
	 * when the text cannot be parsed as a JSON object.
	 */
	public String getVersion(String mResponse) {
		String version = null;
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			version = jsonObj.optString("Version");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Compares the Version fields of two responses with compareTo, so only an exact string match
	 * counts as the same; for example "1.2" and "1.20" differ. If either response fails to parse,
	 * getVersion yields null, and the NullPointerException raised by compareTo is caught, which
	 * gives false.
	 */
	public boolean isServerAndCacheVersionSame(String mServerResponse,
			String mCacheResponse) {
		boolean isVersionSame = false;
		try {
			String cacheVersion = null;
			String serverVersion = null;
			cacheVersion = getVersion(mCacheResponse);
			serverVersion = getVersion(mServerResponse);
			if (serverVersion.compareTo(cacheVersion) == 0) {
				isVersionSame = true;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return isVersionSame;
	}
	
	/**
	 * Get Version and API_Version
	 */
	public String[] getVersionAndAPIVersion(String mResponse){
		String[] versions = null;
		try {
			versions = new String[2];
			JSONObject jsonObj = new JSONObject(mResponse);
			versions[0] = jsonObj.optString("Version");
			versions[1] = jsonObj.optString("API_Version");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return versions;
	}
	
	/**
	 * check server and cache version(Version, API_Version)
	 */
	public boolean isServerCacheVersionAndAPIVersionSame(String mServerResponse,
			String mCacheResponse){
		boolean isVersionSame = false;
		try {
			String [] cacheVersions = null;
			String [] serverVersions = null;
			cacheVersions = getVersionAndAPIVersion(mCacheResponse);
			serverVersions = getVersionAndAPIVersion(mServerResponse);
			
			// String concatenation prints nulls as the text null, so this logging does not throw
			// even when a response failed to parse.
			ALCUtils.debugLog(LOGID,"--API Version--\n"+cacheVersions[0] +"\n"+serverVersions[0]+"\n--x--");
			ALCUtils.debugLog(LOGID,"--API Version--\n"+cacheVersions[1] +"\n"+serverVersions[1]+"\n--x--");
			if (cacheVersions[0].compareTo(serverVersions[0]) ==0 &&
				cacheVersions[1].compareTo(serverVersions[1]) ==0) {
				isVersionSame = true;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return isVersionSame;
	}

	/**
	 * Stores the trimmed RestaurantID in GlobalVariables. A missing key stores an empty string.
	 * Text that cannot be parsed leaves the stored id as it was.
	 */
	public void parseLoginResponse(String mResponse){
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			GlobalVariables.getInstance().setRestaurantId(jsonObj.optString("RestaurantID").trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty string both when the key is absent and when the text cannot be parsed.
	 */
	public String getLastNotificationReceivedDate(String mResponse){
		String date="";
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			date = jsonObj.optString("LastNotificationReceivedDate").trim();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * optBoolean accepts a JSON boolean or the text true or false. Any other value, a missing key,
	 * or text that cannot be parsed gives false.
	 */
	public boolean parseAndCheckIsAppInstalled(String mResponse){
		boolean success = false;
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			success = jsonObj.optBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Parsing ThemeInfo Response
	 */
	public ThemeInfo parseThemeInfoResponse(String mResponse) {
		ThemeInfo mThemeInfo = null;
		try {
			JSONObject jsonObj = new JSONObject(mResponse);		
			
			ArrayList<Tab> mTabsList = new ArrayList<Tab>();
			mThemeInfo = new ThemeInfo();
			mThemeInfo.setAPIVersion(jsonObj.optString("API_Version").trim());
			mThemeInfo.setVersion(jsonObj.optString("Version").trim());
			mThemeInfo.setHeaderBGColor(jsonObj.optString("Header_BGColor").trim());
			mThemeInfo.setHeaderColor(jsonObj.optString("Header_Color").trim());
			mThemeInfo.setHeaderLogoIcon(jsonObj.optString("Header_LogoIcon").trim());
			mThemeInfo.setHeaderLogoIcon2x(jsonObj.optString("Header_LogoIcon@2x").trim());
			mThemeInfo.setHeaderLogoIcon2x(jsonObj.optString("Header_LogoIcon@2x").trim());
			mThemeInfo.setHeaderLogoIconDate(jsonObj.optString("Header_LogoIconDate").trim());
			mThemeInfo.setBgColor(jsonObj.optString("BGColor").trim());
			mThemeInfo.setTitleFont(jsonObj.optString("Title_Font").trim());
			mThemeInfo.setTitleFontColor(jsonObj.optString("Title_FontColor").trim());
			mThemeInfo.setBodyFontColor(jsonObj.optString("Body_FontColor").trim());
			mThemeInfo.setBodyFont(jsonObj.optString("Body_Font").trim());
			mThemeInfo.setMenuCategoryBGColor(jsonObj.optString("MenuCategory_BGColor").trim());
			mThemeInfo.setMenuCategoryFontColor(jsonObj.optString("MenuCategory_FontColor").trim());
			mThemeInfo.setMenuCategoryFont(jsonObj.optString("MenuCategory_Font").trim());
			mThemeInfo.setLoadingThumbImage(jsonObj.optString("loading_thumb_img").trim());
			mThemeInfo.setLoadingThumbImageDate(jsonObj.optString("loading_thumb_img_date").trim());
			mThemeInfo.setLoadingDetailImage(jsonObj.optString("loading_detail_img").trim());
			mThemeInfo.setLoadingDetailImageDate(jsonObj.optString("loading_detail_date").trim());
			// The app version and the last-notification date are stored as sent, without trim,
			// unlike the fields around them.
			mThemeInfo.setAndroidAppVersion(jsonObj.optString("Android_version"));
			mThemeInfo.setLastNotificationMssgRecievedDate(jsonObj.optString("LastNotificationReceivedDate"));
			
			mThemeInfo.setGoogleAnalyticsID(jsonObj.optString("GoogleAnalyticsID").trim());
			mThemeInfo.setGooglePlayUrl(jsonObj.optString("Android_Store_Link").trim());
			mThemeInfo.setFbAppId(jsonObj.optString("FB_App_ID").trim());
			mThemeInfo.setTwitterAppId(jsonObj.optString("Twitter_App_ID").trim());
			mThemeInfo.setAlcWebLink(jsonObj.optString("ALC_Web_Link").trim());	
			mThemeInfo.setAdmobID(jsonObj.optString("AdmobID").trim());
			mThemeInfo.setAdmobToShow(jsonObj.optString("AdmobToShow").trim());
			
			mThemeInfo.setShareServerUrl(jsonObj.optString("ShareServerUrl").trim());
			mThemeInfo.setMenuOrderServerUrl(jsonObj.optString("MenuOrderServerUrl").trim());
			
			mThemeInfo.setPrivateModeToShow(jsonObj.optString("PrivateModeToShow"));
			// optInt gives 0 when ForceLogin is absent or cannot be converted to a number;
			// AccountState below follows the same rule.
			mThemeInfo.setForceLogin(jsonObj.optInt("ForceLogin"));
			
			mThemeInfo.setAccoutState(jsonObj.optInt("AccountState"));
			mThemeInfo.setAccountEmail(jsonObj.optString("AccountEmail").trim());
			mThemeInfo.setErrorMssg(jsonObj.optString("ErrMSG").trim());
			mThemeInfo.setLayout(jsonObj.optString("layout").trim());
			
			// SlidingMenuColors is optional. When it is absent, none of the slide colour setters
			// are called on this ThemeInfo.
			JSONObject slideObj = jsonObj.optJSONObject("SlidingMenuColors");
			if(slideObj != null){
				mThemeInfo.setSlideCellBG(slideObj.optString("CellBG").trim());
				mThemeInfo.setSlideCellFont(slideObj.optString("CellFont").trim());
				mThemeInfo.setSlideCellLine(slideObj.optString("CellLine").trim());
				mThemeInfo.setSlideCellLineShadow(slideObj.optString("CellLineShadow").trim());
				mThemeInfo.setSlideCellSelected(slideObj.optString("CellSelected").trim());
				mThemeInfo.setSlideHeaderBG(slideObj.optString("HeaderBG").trim());
				mThemeInfo.setSlideHeaderFont(slideObj.optString("HeaderFont").trim());
				mThemeInfo.setSlideHeaderLine(slideObj.optString("HeaderLine").trim());
			}

			 // This is the one required key in the theme response. Its absence throws, and the
			 // catch below discards everything parsed so far.
			 JSONArray jsonTabsArr = jsonObj.getJSONArray("Tabs");
				for (int i = 0; i < jsonTabsArr.length(); i++) {
					// The cast expects every Tabs element to be an object. Any other element type
					// throws ClassCastException, which the JSONException handler does not catch.
					JSONObject jsonTabObj = (JSONObject) jsonTabsArr.get(i);
					String tabType = jsonTabObj.optString("Type").trim();
					if(ALCUtils.validateTabType(tabType)){
						Tab tab = new Tab();
						tab.setTitle(jsonTabObj.optString("Title").trim());
						tab.setImgUrl(jsonTabObj.optString("ImageUrl").trim());
						tab.setImgUrl2x(jsonTabObj.optString("ImageUrl@2x").trim());
						tab.setType(jsonTabObj.optString("Type").trim());
						tab.setImageDate(jsonTabObj.optString("ImageDate").trim());
						// Index defaults to 1 when the key is missing. When the key is present but
						// not numeric, optInt gives 0 instead.
						tab.setIndex(jsonTabObj.has("Index") ? jsonTabObj.optInt("Index") : 1);
						// An e_commerce tab has its Module appended to the type and also keeps the
						// Module on its own. For example, Type e_commerce with Module cart becomes
						// e_commerce_cart. The match ignores case, but the rebuilt type always
						// uses the lower-case prefix.
						if(tab.getType().equalsIgnoreCase("e_commerce")){
							String moduleType = jsonTabObj.optString("Module"); 
							tab.setModule(moduleType);
							String newType = String.format("%s_%s", "e_commerce", moduleType);
							tab.setType(newType);
						}
						mTabsList.add(tab);
					}
				}
			mThemeInfo.setTabsList(mTabsList);
		} catch (JSONException e) {
			e.printStackTrace();
			mThemeInfo = null;
		}
		return mThemeInfo;
	}

	/**
	 * Loads a raw font resource into a Typeface. It copies the resource into a temporary file in
	 * the cache directory and passes that path to Typeface.createFromFile, which takes a file
	 * rather than a stream. It returns null when the resource id is not found or when any
	 * IOException occurs while copying.
	 */
	private Typeface getFontFromRes(int resource) {
		Typeface tf = null;
		InputStream is = null;
		try {
			is = BelviNorApplication.getAppContext().getResources().openRawResource(resource);
		}
		catch (Resources.NotFoundException e) {
			return null;
		}

		// Every call reuses the single name tmp.raw in the cache directory, and each call deletes
		// the file after creating its Typeface.
		String outPath = BelviNorApplication.getAppContext().getCacheDir() + "/tmp.raw";
	
		BufferedOutputStream bos = null;
		try {
			byte[] buffer = new byte[is.available()];
			bos = new BufferedOutputStream( new FileOutputStream(outPath));
			
			int l = 0;
			while ((l = is.read(buffer)) > 0) bos.write(buffer, 0, l);
			// The stream is closed before createFromFile so that all buffered bytes are on disk
			// when the font is read. The second close in the finally block swallows any
			// IOException.
			bos.close();
	
			tf = Typeface.createFromFile(outPath);
	
			// clean up
			new File(outPath).delete();
		}
		catch (IOException e) {
			return null;
		}
		finally {
			// is is never null here, because the earlier catch returns before this try whenever
			// the resource is missing.
			try { is.close(); } catch (IOException e) { }
			if (bos != null) {
				try { bos.close(); } catch (IOException e) { }
			}
		}
		
		return tf;
	}
	
	/**
	 * Copies the theme held by GlobalVariables into static ALCSettings values: colours through
	 * ALCUtils.getColorInt, typefaces loaded from raw resources chosen by FontList, the header and
	 * loading images, and service IDs and URLs. It reads the stored ThemeInfo without a null
	 * check, so a theme must have been stored first. The background and header background colours
	 * are overwritten only when non-empty, so otherwise the earlier values, such as those from
	 * setDefaultTheme, stay in place.
	 */
	public void updateThemeInfo() {
		ThemeInfo themeInfoObj = GlobalVariables.getInstance().getThemeInfo();
		FontList appFontList = new FontList();
		
		// The null test guards the getter result; TextUtils.isEmpty would already treat null as
		// empty.
		if (themeInfoObj.getBgColor() != null && !TextUtils.isEmpty(themeInfoObj.getBgColor())) {
			ALCSettings.BG_COLOR = ALCUtils.getColorInt(themeInfoObj.getBgColor());
		}

		if (themeInfoObj.getHeaderBGColor() != null && !TextUtils.isEmpty(themeInfoObj.getHeaderBGColor())) {
			ALCSettings.HEADER_BG_COLOR = ALCUtils.getColorInt(themeInfoObj.getHeaderBGColor());
		}

		// Unlike the two colours above, an empty header colour is reset to white rather than
		// keeping its previous value.
		if (themeInfoObj.getHeaderColor() != null && !TextUtils.isEmpty(themeInfoObj.getHeaderColor())) {
			ALCSettings.HEADER_COLOR = ALCUtils.getColorInt(themeInfoObj.getHeaderColor());
		} else {
			ALCSettings.HEADER_COLOR = Color.WHITE;
		}
		ALCSettings.HEADER_ICON_URL = themeInfoObj.getHeaderLogoIcon();
		ALCSettings.HEADER_ICON_URL_2x = themeInfoObj.getHeaderLogoIcon2x();
		// The header image file name embeds the logo date, so a date value of v2 gives
		// header_v2.png. A new logo date therefore produces a new file name.
		GlobalVariables.getInstance().setHeaderImageName(String.format("header_%s.png", themeInfoObj.getHeaderLogoIconDate()));
		// getHeaderImageURL reads the two HEADER_ICON_URL fields, so they must be assigned before
		// this call.
		GlobalVariables.getInstance().setHeaderImageURL(getHeaderImageURL());
		
		// length() is called directly on the getter result. parseThemeInfoResponse always stores a
		// trimmed optString result here, which is never null, so a parsed theme passes this check.
		if (themeInfoObj.getTitleFontColor().length() != 0) {
			ALCSettings.TITLE_FONT_COLOR = ALCUtils.getColorInt(themeInfoObj.getTitleFontColor());
		} else {
			// An empty title colour falls back to opaque black in ARGB form.
			ALCSettings.TITLE_FONT_COLOR = ALCUtils.getColorInt("#FF000000");
		}
		// FontList maps the theme's font name to a raw resource id. The same id supplies both the
		// stored file name, which is the resource entry name plus .ttf, and the loaded Typeface.
		int fontResourceId = appFontList.getTTFFontFile(themeInfoObj.getTitleFont());
		ALCSettings.TITLE_FONT_FILE_NAME = BelviNorApplication.getAppContext().getResources().getResourceEntryName(fontResourceId)+".ttf";
		ALCSettings.TITLE_FONT_TYPEFACE = getFontFromRes(fontResourceId);
		
		/*Get default Font*/
		ALCSettings.TITLE_FONT_DEFAULT_TYPEFACE = getFontFromRes(appFontList.getTTFFontFile(""));
		
		/*Get HelveticaBold Font*/
		ALCSettings.HELVETICA_BOLD_FONT_TYPEFACE = getFontFromRes(appFontList.getTTFFontFile("Helvetica-Bold"));
		
		// The body colour follows the same rule as the title colour: an empty value means opaque
		// black.
		if (themeInfoObj.getBodyFontColor().length() != 0) {
			ALCSettings.DESCRIPTION_FONT_COLOR = ALCUtils.getColorInt(themeInfoObj.getBodyFontColor());
		} else {
			ALCSettings.DESCRIPTION_FONT_COLOR = ALCUtils.getColorInt("#FF000000");
		}
		
		// The body font is resolved in the same way as the title font. The file name and the
		// Typeface come from one resource id, so they always describe the same font.
		int mDescriptionFontId = appFontList.getTTFFontFile(themeInfoObj.getBodyFont());
		ALCSettings.DESCRIPTION_FONT_FILE_NAME = BelviNorApplication.getAppContext().getResources().getResourceEntryName(mDescriptionFontId)+".ttf";
		ALCSettings.DESCRIPTION_FONT_TYPEFACE = getFontFromRes(mDescriptionFontId);	
		// The menu category colours and font are converted without an emptiness check, so an empty
		// value is passed straight to getColorInt and FontList.
		ALCSettings.MENU_CATEGORY_BG_COLOR = ALCUtils.getColorInt(themeInfoObj.getMenuCategoryBGColor());
		ALCSettings.MENU_CATEGORY_FONT_COLOR = ALCUtils.getColorInt(themeInfoObj.getMenuCategoryFontColor());
		ALCSettings.MENU_CATEGORY_FONT_TYPEFACE = getFontFromRes(appFontList.getTTFFontFile(themeInfoObj.getMenuCategoryFont()));
		
		// removeWhiteSpaces strips spaces, colons and dashes so the date can be part of a file
		// name. For example, 1-2 3:4 gives loading_thumb_1234.png.
		String loadingThumbImgName = String.format("loading_thumb_%s.png",removeWhiteSpaces(themeInfoObj.getLoadingThumbImageDate()));
		String loadingDetailImgName = String.format("loading_detail_%s.gif",removeWhiteSpaces(themeInfoObj.getLoadingDetailImageDate()));
		// setLoadingImage chooses its branch from the name: the thumb prefix built above fills the
		// thumbnail, and the detail prefix fills the detail image.
		setLoadingImage(themeInfoObj.getLoadingThumbImage(), loadingThumbImgName);
		setLoadingImage(themeInfoObj.getLoadingDetailImage(), loadingDetailImgName);
		
		// The remaining values are copied as they are, including empty strings for keys the
		// response did not contain.
		ALCSettings.NEW_APP_VERSTION = themeInfoObj.getAndroidAppVersion();
		ALCSettings.GOOGLE_ANALYTICS_ID = themeInfoObj.getGoogleAnalyticsID();
		ALCSettings.ALC_ANDROID_PLAY_URL = themeInfoObj.getGooglePlayUrl();
		ALCSettings.FB_APP_ID = themeInfoObj.getFbAppId();
		ALCSettings.TWITTER_APP_ID = themeInfoObj.getTwitterAppId();
		ALCSettings.ALC_WEB_LINK = themeInfoObj.getAlcWebLink();
		
		ALCSettings.SHARE_SERVER_URL = themeInfoObj.getShareServerUrl();
		ALCSettings.MENU_ORDER_SERVER_URL = themeInfoObj.getMenuOrderServerUrl();
		
		ALCSettings.ADMOB_ID = themeInfoObj.getAdmobID();
		ALCSettings.ADMOB_TO_SHOW = themeInfoObj.getAdmobToShow();
	}
	
	/**
	 * Get Header Image URL
	 */
	private String getHeaderImageURL(){
		// On large screens the @2x URL is preferred and the normal URL is the fallback; other
		// screens use only the normal URL. The method returns an empty string when neither is set.
		// Both ALCSettings fields must be non-null, because length() is called on them.
		String headerImageURL ="";
		if(ALCUtils.isLargeScreen()){
			if(ALCSettings.HEADER_ICON_URL_2x.length() !=0){
				headerImageURL = ALCSettings.HEADER_ICON_URL_2x;
			} else if(ALCSettings.HEADER_ICON_URL.length() !=0){
				headerImageURL = ALCSettings.HEADER_ICON_URL;
			}
		} else if(ALCSettings.HEADER_ICON_URL.length() !=0){
			headerImageURL = ALCSettings.HEADER_ICON_URL;
		}
		return headerImageURL;
	}
	
	/**
	 * Checking Theme Info Data availbaility<br>
	 * If Theme Info is availbale then return true else false
	 */
	public boolean isThemeAvailable(String mResponse) {
		boolean isThemeAvailable = true;
		
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			// Checking with Header_BGColor
			if (jsonObj.optString("Header_BGColor").length() == 0) {
				isThemeAvailable = false;
			}
			// Checking with BGColor
			else if (jsonObj.optString("BGColor").length() == 0) {
				isThemeAvailable = false;
			}
			// Checking with Tab Title
			JSONArray jsonTabsArr = jsonObj.getJSONArray("Tabs");
			for (int i = 0; i < jsonTabsArr.length(); i++) {
				JSONObject jsonTabObj = (JSONObject) jsonTabsArr.get(i);
				if (jsonTabObj.optString("Title").length() == 0) {
					isThemeAvailable = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			isThemeAvailable = false;
		}

		return isThemeAvailable;
	}
	/**
	 * Parsing Event Response
	 */
	public EventInfo parseEventResponse(String mResponse){
		EventInfo mEventInfo = null;
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			
			ArrayList<Event> mEventList = new ArrayList<Event>();
			mEventInfo = new EventInfo();
			mEventInfo.setVersion(jsonObj.optString("Version"));
			
			JSONArray jsonEventsArr = jsonObj.getJSONArray("Events");
			for(int i=0; i<jsonEventsArr.length(); i++){
				JSONObject jsonEventObj = (JSONObject) jsonEventsArr.get(i);
				Event mEvents = new Event();
				mEvents.setTitle(jsonEventObj.optString("Title").trim());
				mEvents.setNewsID(jsonEventObj.optString("NewsID").trim());
				mEvents.setDescription(jsonEventObj.optString("Description").trim());
				mEvents.setSynopsis(jsonEventObj.optString("Synopsis").trim());
				mEvents.setOriginalImageURL(jsonEventObj.optString("OriginalImageURL").trim());
				mEvents.setThumbnailImageURL(jsonEventObj.optString("thumbnailImageURL").trim());
				mEvents.setUpdatedDate(jsonEventObj.optString("UpdatedDate").trim());
				mEvents.setShareURL(jsonEventObj.optString("ShareURL").trim());
				mEvents.setMediaURL(jsonEventObj.optString("MediaURL").trim());
				mEvents.setImageDate(jsonEventObj.optString("ImageDate").trim());
				mEvents.setStartDate(jsonEventObj.optString("startDate").trim());
				mEvents.setEventDateTime(jsonEventObj.optString("eventDateTime").trim());
				mEvents.setAddress(jsonEventObj.optString("Address").trim());
				// optDouble gives NaN, not 0, for absent or non-numeric coordinates.
				mEvents.setLatitude(jsonEventObj.optDouble("Latitude"));
				mEvents.setLongitude(jsonEventObj.optDouble("Longitude"));
				mEvents.setPhone(jsonEventObj.optString("Phone"));
				mEventList.add(mEvents);
			}
			/*Adding Dummy Event Object*/
			mEventList.add(0, new Event());
			mEventInfo.setEventsList(mEventList);
		} catch (JSONException e) {
			e.printStackTrace();
			mEventInfo = null;
		}
		
		return mEventInfo;
	}
	
	/**
	 * Parsing Detail of Event Items Response
	 */
	public Event parseEventDetail(String mResponse, Event event){
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			event.setDescription(jsonObj.optString("Description").trim());
			event.setOriginalImageURL(jsonObj.optString("OriginalImageURL").trim());
			event.setThumbnailImageURL(jsonObj.optString("thumbnailImageURL").trim());
			event.setEventDateTime(jsonObj.optString("eventDateTime").trim());
			event.setMediaURL(jsonObj.optString("MediaURL").trim());
			event.setValidParse(true);
		} catch (JSONException e) {
			e.printStackTrace();
			event.setValidParse(false);
		} catch(Exception e){
			e.printStackTrace();
		}
		
		return event;
	}
	
	/**
	 * Parsing Menu Response
	 */
	public MenuInfo parseMenuResponse(String mResponse, boolean isFromSubMenuFragment) {
		MenuInfo mMenuInfo = null;
		List<MultiTierMenu> mMultiTierMenuList =null;
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			mMenuInfo = new MenuInfo();
			mMenuInfo.setApiVersion(jsonObj.optString("API_Version").trim());
			mMenuInfo.setVersion(jsonObj.optString("Version").trim());
			mMenuInfo.setCategoryType(jsonObj.optString("CategoryType").trim());
			mMenuInfo.setUsingCart(jsonObj.optBoolean("usingCart"));
			
				mMenuInfo.setCurrentPage(jsonObj.optInt("current_page"));
				mMenuInfo.setTotalPageCount(jsonObj.optInt("total_page_count"));
				mMenuInfo.setTotalRecordCount(jsonObj.optInt("total_record_count"));
				mMenuInfo.setTotalPerPage(jsonObj.optInt("record_per_page"));
			if(!isFromSubMenuFragment){
				// The type check ignores case, so s and m also select a layout.
				if(mMenuInfo.getCategoryType().equalsIgnoreCase("S")){
					mMultiTierMenuList = parseSingleTierMenu(jsonObj);
				} else if(mMenuInfo.getCategoryType().equalsIgnoreCase("M")){
					mMultiTierMenuList = parseMultiTierMenu(jsonObj);
				}
			} else{
				mMultiTierMenuList = parseMultiTierMenu(jsonObj);
			}
			mMenuInfo.setMultiTierMenuList(mMultiTierMenuList);
		} catch (JSONException e) {
			e.printStackTrace();
			mMenuInfo = null;
		}
		
		return mMenuInfo;
	}
	
	/**
	 * Produces one flat list of mixed entry types. Every Categories entry becomes a MenuCategory
	 * and is added first, followed by every submenus entry as a SubMenu with no category title.
	 * Either array may be missing. For example, two categories and three submenus give five
	 * entries, with the categories at positions 0 and 1.
	 */
	private List<MultiTierMenu> parseMultiTierMenu(JSONObject jsonObj) throws JSONException{
		List<MultiTierMenu> mMultiTierList = new ArrayList<MultiTierMenu>();
		MenuCategory menuCategory;
		SubMenu subMenu;
		
		JSONArray jsonMenuCategoryArr = jsonObj.optJSONArray("Categories");
		if (jsonMenuCategoryArr != null) {
			int categorySize = jsonMenuCategoryArr.length();
			if (categorySize > 0) {
				for (int i = 0; i < categorySize; i++) {
					JSONObject jsonMenuCategoryObj = (JSONObject) jsonMenuCategoryArr.get(i);
					menuCategory = parseMenuCategoryItem(jsonMenuCategoryObj);
					mMultiTierList.add(menuCategory);
				}
			}
		}
		JSONArray jsonSubMenuArr = jsonObj.optJSONArray("submenus");
		if (jsonSubMenuArr != null) {
			int subMenuSize = jsonSubMenuArr.length();
			if (subMenuSize > 0) {
				for (int j = 0; j < subMenuSize; j++) {
					JSONObject jsonSubMenuObj = (JSONObject) jsonSubMenuArr.get(j);
					subMenu = parseSubMenuItem(jsonSubMenuObj, "");
					mMultiTierList.add(subMenu);
				}
			}
		}
		return mMultiTierList;
	}

	/**
	 * Flattens each category into its submenu items and tags every item with the category title. A
	 * category that has items adds one entry per item; one with no subMenu array or an empty array
	 * still adds exactly one entry.
	 */
	private List<MultiTierMenu> parseSingleTierMenu(JSONObject jsonObj) throws JSONException{
		SubMenu subMenu;
		JSONArray jsonMenuCategoryArr = jsonObj.optJSONArray("Categories");
		 List<MultiTierMenu> mMultiTierList = new ArrayList<MultiTierMenu>();
		if (jsonMenuCategoryArr != null) {
			int categorySize = jsonMenuCategoryArr.length();
			if (categorySize > 0) {
				for (int i = 0; i < categorySize; i++) {
					JSONObject jsonMenuCategoryObj = (JSONObject) jsonMenuCategoryArr.get(i);
					JSONArray jsonSubMenuArr = jsonMenuCategoryObj.optJSONArray("subMenu");
					int subMenuSize = jsonSubMenuArr != null ? jsonSubMenuArr.length() : 0;
					// The position suffix keeps categories with the same title apart: two
					// categories titled Drinks become Drinks_0 and Drinks_1.
					String categoryTitle = jsonMenuCategoryObj.optString("title").trim() + "_"+i;
					if(subMenuSize > 0){
						for (int j = 0; j < subMenuSize; j++) {
							JSONObject jsonSubMenuObj = (JSONObject) jsonSubMenuArr.get(j);
							subMenu = parseSubMenuItem(jsonSubMenuObj, categoryTitle);
							mMultiTierList.add(subMenu);
						}
					} else {
						// Empty category still gets a hidden entry carrying its title
						subMenu = parseSubMenuItem(new JSONObject(), categoryTitle);
						subMenu.setIsVisibleMenu(false);
						mMultiTierList.add(subMenu);
					}
				}
			}
		}
		return mMultiTierList;
	}

	/**
	 * Copies only the id, title, image date and image URLs; the items of a category are not read
	 * here.
	 */
	private MenuCategory parseMenuCategoryItem(JSONObject jsonCatObj){
		
		MenuCategory menuCategory = new MenuCategory();
		menuCategory.setCategoryId(jsonCatObj.optString("CategoryId").trim());
		menuCategory.setTitle(jsonCatObj.optString("title").trim());
		menuCategory.setImageDate(jsonCatObj.optString("ImageDate").trim());
		menuCategory.setOriginalImageURL(jsonCatObj.optString("OriginalImageURL").trim());
		menuCategory.setThumbnailImageURL(jsonCatObj.optString("thumbnailImageURL").trim());
		
		return menuCategory;
	}
		
	/**
	 * Builds a list-level SubMenu. The description and the original image URL are not read here;
	 * parseMenuDetail adds them. An empty cTitle leaves the category title unset. cTitle must not
	 * be null, because length() is called on it.
	 */
	private SubMenu parseSubMenuItem(JSONObject jsonSubMenuObj, String cTitle){
		SubMenu subMenu = new SubMenu();
		subMenu.setMenuID(jsonSubMenuObj.optString("MenuID").trim());
		subMenu.setTitle(jsonSubMenuObj.optString("title").trim());
		subMenu.setPrice(jsonSubMenuObj.optString("Price").trim());
		subMenu.setSpecialPrice(jsonSubMenuObj.optString("SpecialPrice").trim());
		subMenu.setSynopsis(jsonSubMenuObj.optString("Synopsis").trim());
		subMenu.setThumbnailImageURL(jsonSubMenuObj.optString("thumbnailImageURL").trim());
		subMenu.setImageDate(jsonSubMenuObj.optString("ImageDate").trim());
		subMenu.setUpdatedDate(jsonSubMenuObj.optString("UpdatedDate").trim());
		subMenu.setMediaURL(jsonSubMenuObj.optString("MediaURL").trim());
		subMenu.setShareURL(jsonSubMenuObj.optString("ShareURL").trim());
		subMenu.setLatitude(jsonSubMenuObj.optDouble("Latitude"));
		subMenu.setLongitude(jsonSubMenuObj.optDouble("Longitude"));
		subMenu.setPhone(jsonSubMenuObj.optString("Phone"));
		subMenu.setAddress(jsonSubMenuObj.optString("Address"));
		subMenu.setInStock(jsonSubMenuObj.optBoolean("inStock"));
		if(cTitle.length() > 0){
			/*By Category_Title*/
			subMenu.setCategoryTitle(cTitle);
		}
		
		return subMenu;
	}
	
	/**
	 * Parsing Detail Report of Menu Item
	 */
	public void parseMenuDetail(String mResponse, SubMenu subMenu){
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			
			subMenu.setTitle(jsonObj.optString("title").trim());
			subMenu.setPrice(jsonObj.optString("Price").trim());
			subMenu.setSpecialPrice(jsonObj.optString("SpecialPrice").trim());
			subMenu.setDescription(jsonObj.optString("description").trim());
			subMenu.setOriginalImageURL(jsonObj.optString("OriginalImageURL").trim());
			subMenu.setImageDate(jsonObj.optString("ImageDate").trim());
			subMenu.setUpdatedDate(jsonObj.optString("UpdatedDate").trim());
			subMenu.setMediaURL(jsonObj.optString("MediaURL").trim());
			subMenu.setShareURL(jsonObj.optString("ShareURL").trim());
			subMenu.setLatitude(jsonObj.optDouble("Latitude"));
			subMenu.setLongitude(jsonObj.optDouble("Longitude"));
			subMenu.setPhone(jsonObj.optString("Phone"));
			subMenu.setAddress(jsonObj.optString("Address"));
			subMenu.setInStock(jsonObj.optBoolean("inStock"));
			subMenu.setValidParse(true);
		} catch (JSONException e) {
			e.printStackTrace();
			subMenu.setValidParse(false);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Parsing About Response
	 */
	public AboutUs parseAboutResponse(String mResponse) {
		AboutUs mAboutUs = null;
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			mAboutUs = new AboutUs();
			mAboutUs.setAPI_Version(jsonObj.optString("API_Version"));
			mAboutUs.setVersion(jsonObj.optString("Version"));
			mAboutUs.setAboutURL(jsonObj.optString("URL"));
		} catch (JSONException e) {
			e.printStackTrace();
			mAboutUs = null;
		}

		return mAboutUs;
	}

	/**
	 * Parsing Restaurant Contact Response
	 */
	 public RestaurantDetail parseRestaurantContactResponse(String mResponse){
			RestaurantDetail mRestaurantDetail = null;
			try {
				JSONObject jsonObj = new JSONObject(mResponse);
				mRestaurantDetail = new RestaurantDetail();
				mRestaurantDetail.setVersion(jsonObj.optString("Version"));
				
				mRestaurantDetail.setDistanceUnit(jsonObj.optString("DistanceUnit"));
				JSONArray jsonRestaurantArr = jsonObj.getJSONArray("Branches");
				ArrayList<Restaurant> mRestaurantList = new ArrayList<Restaurant>();
				int arrayLength = jsonRestaurantArr.length();
				for (int i = 0; i < arrayLength; i++) {
					JSONObject jsonRestaurantObj = jsonRestaurantArr.getJSONObject(i);
					Restaurant mRestaurant = new Restaurant();
					mRestaurant.setBranchName(jsonRestaurantObj.optString("BranchName").trim());
					mRestaurant.setAddress(jsonRestaurantObj.optString("Address").trim());
					mRestaurant.setEmail(jsonRestaurantObj.optString("Email").trim());
					mRestaurant.setHours(jsonRestaurantObj.optString("Hours").trim());
					mRestaurant.setLatitude(jsonRestaurantObj.optDouble("Latitude"));
					mRestaurant.setLongitude(jsonRestaurantObj.optDouble("Longitude"));
					mRestaurant.setMobile(jsonRestaurantObj.optString("Mobile").trim());
					mRestaurant.setPhone(jsonRestaurantObj.optString("Phone").trim());
					
					// The distance is computed from the coordinates just parsed, once for each
					// branch.
					mRestaurant.setDistance(getDistanceInMeters(mRestaurant.getLatitude(), mRestaurant.getLongitude()));
					mRestaurantList.add(mRestaurant);
				}
				mRestaurantDetail.setRestaurantList(mRestaurantList);
			} catch (JSONException e) {
				e.printStackTrace();
				mRestaurantDetail = null;
			} 
			return mRestaurantDetail;
		}		
	
	 /**
	  * Distance from the best known current location, 0 if none is known
	  */
	 private double getDistanceInMeters(double lat, double lon){
		 double distanceInMeters = 0.0f;
		 // The provider string passed to Location does not affect distanceTo; this Location only
		 // carries coordinates.
		 Location restLoc = new Location("");
		 restLoc.setLatitude(lat);
		 restLoc.setLongitude(lon);
		 
		 if(CurrentLocationManager.getBestLocation() != null){
			 Location myLoc = CurrentLocationManager.getBestLocation();
			 // distanceTo returns a float number of metres, which is widened to double here.
			 distanceInMeters = myLoc.distanceTo(restLoc);
		 }
		 return distanceInMeters;
	 }
	 
	 /**
	  * Branch Info Parsing
	  */
	 public BranchInfo parseBranchInfoResponse(String mResponse){
		BranchInfo mBranchInfo = null;
		int brachUsingStampCardCount = 0;
		
			try {
				JSONObject jsonObj = new JSONObject(mResponse);
				mBranchInfo = new BranchInfo();
				mBranchInfo.setVersion(jsonObj.optString("Version"));
				JSONArray jsonBranchArr = jsonObj.getJSONArray("Branches");
				ArrayList<Branch> mBranchList = new ArrayList<Branch>();
				
				for (int i = 0; i < jsonBranchArr.length(); i++) {
					JSONObject jsonBranchObj = jsonBranchArr.getJSONObject(i);
					Branch mBranch = new Branch();
					mBranch.setBranchID(jsonBranchObj.optString("BranchID").trim());
					mBranch.setBranchName(jsonBranchObj.optString("BranchName").trim());
					// The flag is passed to Branch as text, and Branch decides how that text
					// becomes the boolean tested next.
					mBranch.setIsUsingStampCard(jsonBranchObj.optString("isUsingStampCard").trim());
					if(mBranch.getIsUsingStampCard()){
						brachUsingStampCardCount++;
						mBranchList.add(mBranch);
					}	
				}	
				mBranchInfo.setBranchList(mBranchList);
				mBranchInfo.setBrachUsingStampCardCount(brachUsingStampCardCount);
			 } catch (JSONException e) {
				e.printStackTrace();
				mBranchInfo = null;
			 }
			 return mBranchInfo;
			}	
	 
	 /**
	  * Stamp Info Parsing
	  */
	public BranchInfo parseStampInfoResponse(String mResponse, boolean isSuccess, String branchId) {
		BranchInfo mBranchInfo = null;
		ArrayList<Branch> mBranchList = null;
		int i=0;
		try {
			if (mResponse.length() != 0) {
				// Keeps only the text from the first opening brace to the last closing brace, so
				// cb({...}); becomes {...}. A non-empty response must contain both braces in that
				// order, or substring throws an index exception that is not caught here.
				mResponse = mResponse.substring(mResponse.indexOf("{"),mResponse.lastIndexOf("}") + 1);
			}

			mBranchInfo = GlobalVariables.getInstance().getBranchInfo();
			mBranchList = mBranchInfo.getBranchList();
			StampInfo mStampInfo = new StampInfo();
			if (isSuccess) {
				JSONObject jsonObj = new JSONObject(mResponse);
				mStampInfo.setVersion(jsonObj.optString("Version").trim());
				mStampInfo.setServerTime(jsonObj.optString("server_time").trim());
				mStampInfo.setBranchId(jsonObj.optString("bid").trim());
				mStampInfo.setRestaurantId(jsonObj.optString("rid").trim());
				mStampInfo.setUserDeviceId(jsonObj.optString("udid").trim());
				mStampInfo.setStampExpiryDate(jsonObj.optString("StampExpiryDate").trim());
				mStampInfo.setError(jsonObj.optString("Error").trim());

				// optString returns the text null for a JSON null, so both a JSON null and the
				// literal word null are stored as an empty id. The same applies to StampCardOffer
				// below.
				if (jsonObj.optString("StampCardID").trim().equalsIgnoreCase("null")) {
					mStampInfo.setStampCardID("");
				} else {
					mStampInfo.setStampCardID(jsonObj.optString("StampCardID").trim());
				}

				String stampcardType = jsonObj.optString("StampCardType").trim();
				// An absent, empty or null type falls back to 8. Any other value is converted with
				// Integer.parseInt.
				if (stampcardType.equalsIgnoreCase("null") || stampcardType.length() == 0)  {
					mStampInfo.setStampCardType(8);
				} else {
					mStampInfo.setStampCardType(Integer.parseInt(jsonObj.optString("StampCardType")));		
				}
				
				if (jsonObj.optString("StampCardOffer").trim().equalsIgnoreCase("null")) {
					mStampInfo.setStampCardOffer("");
				} else {
					mStampInfo.setStampCardOffer(jsonObj.optString("StampCardOffer").trim());
				}

				// StampCollected may arrive as false, which is stored as 0. Any other value goes
				// through optInt, which also gives 0 when the key is absent or not numeric.
				if (jsonObj.optString("StampCollected").equalsIgnoreCase("false")) {
					mStampInfo.setStampCollected(0);
				} else {
					mStampInfo.setStampCollected(jsonObj.optInt("StampCollected"));
				}
				mStampInfo.setSuccess(isSuccess);
				// Branch ids must match exactly, and only the first match is affected. Error 0
				// attaches the StampInfo; any other Error value, including an absent one, which
				// reads as an empty string, removes that branch from the list in GlobalVariables.
				for (i = 0; i < mBranchList.size(); i++) {
					if (mBranchList.get(i).getBranchID().compareTo(mStampInfo.getBranchId()) == 0) {
						if(mStampInfo.getError().equalsIgnoreCase("0")){
							GlobalVariables.getInstance().getBranchInfo().getBranchList().get(i).setStampInfo(mStampInfo);
						} else{
							/*Remove the list*/
							GlobalVariables.getInstance().getBranchInfo().getBranchList().remove(i);
						}
						break;
					}
				}
			} else {
				// On failure no response is parsed. The attached StampInfo carries only success
				// false, which marks that branch as having no stamp data.
				mStampInfo.setSuccess(isSuccess);
				for (i = 0; i < mBranchList.size(); i++) {
					if (mBranchList.get(i).getBranchID().compareTo(branchId) == 0) {
						GlobalVariables.getInstance().getBranchInfo().getBranchList().get(i).setStampInfo(mStampInfo);
						break;
					}
				}
			}
			
			for (i = 0; i < mBranchList.size(); i++) {
				if (mBranchList.get(i).getBranchID().compareTo(branchId) == 0) {
					break;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mBranchInfo;
	}

	/**
	 * Parsing Promotions Response
	 */
	public Promotions parsePromotionsResponse(String mResponse) {
		Promotions mPromotions = null;
		String promos = FileLoader.getCacheJSONResponseFileAsString(BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "redeemed_promotions")));
		String sharePromos = FileLoader.getCacheJSONResponseFileAsString(BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "shared_promotions")));
		
		String[] redeemedCouponIDS = null;
		String[] sharedCouponIDS = null;
		
		// Each cached record is a comma-separated list whose entries are either an id or id|date.
		// For example, 12|x,15 gives id 12 with date x, and id 15 with no date.
		if (promos != null)
			redeemedCouponIDS = promos.split(","); 
		
		if (sharePromos != null)
			sharedCouponIDS = sharePromos.split(",");
		
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			mPromotions = new Promotions();
			mPromotions.setVersion(jsonObj.optString("Version")
					.trim());
			mPromotions.setServerTime(jsonObj.optString("server_time")
					.trim());
			JSONArray jsonPromotionInfoArr = new JSONArray(jsonObj.optString(
					"Promotions").trim());
			ArrayList<PromotionInfo> mPromotionInfoList = new ArrayList<PromotionInfo>();
			for (int i = 0; i < jsonPromotionInfoArr.length(); i++) {
				JSONObject jsonPromotionInfoObj = jsonPromotionInfoArr.getJSONObject(i);
				PromotionInfo mPromotionInfo = new PromotionInfo();
				mPromotionInfo.setPromotionID(jsonPromotionInfoObj.optString("PromotionID").trim());
				mPromotionInfo.setPromotionDescription(jsonPromotionInfoObj.optString("PromoDescription").trim());
				mPromotionInfo.setPromotionExpiryDate(jsonPromotionInfoObj.optString("PromoExpiryDate").trim());
				mPromotionInfo.setPromotionImage(jsonPromotionInfoObj.optString("PromoImage").trim());
				mPromotionInfo.setPromotionImage2x(jsonPromotionInfoObj.optString("PromoImage@2x").trim());
				mPromotionInfo.setPromotionOffer(jsonPromotionInfoObj.optString("PromoOffer").trim());
				
				if(jsonPromotionInfoObj.has("PromoImageDate"))
					mPromotionInfo.setPromoImageDate(jsonPromotionInfoObj.optString("PromoImageDate").trim());
				if(jsonPromotionInfoObj.has("PromoRedeemStatus"))
					mPromotionInfo.setPromoRedeemStatus(jsonPromotionInfoObj.optString("PromoRedeemStatus").trim());
				mPromotionInfo.setPromoShareUrl(jsonPromotionInfoObj.optString("PromoShareUrl").trim());
				mPromotionInfo.setPromoRedeemType(jsonPromotionInfoObj.optString("PromoRedeemType").trim());

				// Expiry is measured against the server's clock converted to local time, not
				// against the device clock.
				boolean isCouponExpired = DateUtils.isCouponExpired(
						mPromotionInfo.getPromotionExpiryDate(),
						DateUtils.covertServerToLocalTimeZone(mPromotions.getServerTime()));
				if(isCouponExpired){
					// Expired coupons are left out entirely, so the returned list can be shorter
					// than the Promotions array.
					continue; // Skip the loop if coupon is expired
				} else {
					
					if (redeemedCouponIDS != null && redeemedCouponIDS.length > 0) {
						for (int j = 0; j < redeemedCouponIDS.length; j++) {
							// Ids are matched ignoring case, and only the first matching record is
							// used. An entry without a date leaves the promotion's redeem date
							// unset.
							if (getCouponRedeemedId(redeemedCouponIDS[j]).equalsIgnoreCase(mPromotionInfo.getPromotionID())) {
								String couponRedeemDate = getCouponRedeemedDate(redeemedCouponIDS[j]);
								if (couponRedeemDate.length() > 0)
									mPromotionInfo.setPromoRedeemDate(couponRedeemDate);
								break;
							}
						}
					}

					// Shared records are matched in the same way and fill the share-to-redeem
					// date.
					if (sharedCouponIDS != null && sharedCouponIDS.length > 0) {
						for (int j = 0; j < sharedCouponIDS.length; j++) {
							if (getCouponSharedId(sharedCouponIDS[j]).equalsIgnoreCase(mPromotionInfo.getPromotionID())) {
								String promoShareDate = getCouponSharedDate(sharedCouponIDS[j]);
								if (promoShareDate.length() > 0)
									mPromotionInfo.setPromoShareToRedeemDate(promoShareDate);
								break;
							}
						}
					}
				}
				
				mPromotionInfoList.add(mPromotionInfo);
			}
			mPromotions.setPromotionInfoList(mPromotionInfoList);
		} catch (JSONException e) {
			e.printStackTrace();
			mPromotions = null;
		}
		return mPromotions;
	}
		
	/**
	 * Parsing Links Info Response
	 */
	public LinksInfo parseLinksInfoResponse(String mResponse){
		LinksInfo mLinksInfo = null;
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			mLinksInfo = new LinksInfo();
			ArrayList<Tab> mLinksList = new ArrayList<Tab>();
			
			mLinksInfo.setVersion(jsonObj.optString("Version").trim());
			JSONArray jsonLinksArr = new JSONArray(jsonObj.optString("Links").trim());
			
			for (int i = 0; i < jsonLinksArr.length(); i++) {
				JSONObject jsonLinksObj = jsonLinksArr.getJSONObject(i);
				Tab mLink = new Tab();
				mLink.setId(jsonLinksObj.optString("ID").trim());
				mLink.setTitle(jsonLinksObj.optString("Title").trim());
				mLink.setImgUrl(jsonLinksObj.optString("ImageUrl").trim());
				mLink.setImageDate(jsonLinksObj.optString("ImageDate").trim());
				mLink.setType(jsonLinksObj.optString("Type"));
				mLink.setTarget(jsonLinksObj.optString("Target").trim());
				
				mLinksList.add(mLink);
			}
			mLinksInfo.setLinksList(mLinksList);
		} catch (JSONException e) {
			e.printStackTrace();
			mLinksInfo = null;
		}
		return mLinksInfo;
	}
	
	/**
	 * Parsing List of All the Images accessible in Gallery Response
	 */	
	public GalleryInfo parseGalleryImagesResponse(String mResponse){
		GalleryInfo mGalleryInfo = new GalleryInfo();
		List<Gallery> mImageList = new ArrayList<Gallery>();
		Gallery mImage;
		try{ 
			JSONObject jsonObj = new JSONObject(mResponse);
			mGalleryInfo.setVersion(jsonObj.optString("Version"));
			mGalleryInfo.setAlbumName(jsonObj.optString("album_name"));
			mGalleryInfo.setAlbumID(jsonObj.optString("album_id"));
			mGalleryInfo.setCurrentPage(jsonObj.optInt("current_page"));
			mGalleryInfo.setTotolPageCount(jsonObj.optInt("total_page_count"));
			mGalleryInfo.setPhotoPerPage(jsonObj.optInt("photo_per_page"));
			mGalleryInfo.setTotalImageCount(jsonObj.optInt("total_image_count"));
			
			JSONArray jsonArray = new JSONArray(jsonObj.optString("photo"));
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject jsonImageObj = jsonArray.getJSONObject(i);
				mImage = new Gallery();
				mImage.setThumbnailImageUrl(jsonImageObj.optString("ThumbnailImageUrl"));
				mImage.setDetailImageUrl(jsonImageObj.optString("DetailImageUrl"));
				if(jsonImageObj.has("ImageDate"))
				mImage.setImageDate(jsonImageObj.optString("updatedDate"));
				mImage.setDescription(jsonImageObj.optString("Description"));
				mImageList.add(mImage);
			}
			mGalleryInfo.setImageList(mImageList);
		} catch(JSONException e){
			e.printStackTrace();
			mGalleryInfo = null;
		}
		return mGalleryInfo;
	}
	
	/**
	 * Parsing List of All the Albums accessible in Gallery Response
	 */	
	public AlbumInfo parseAlbumInfoResponse(String mResponse){
		AlbumInfo mAlbumInfo = new AlbumInfo();
		ArrayList<HashMap<String, String>> mAlbumList = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> mAlbum;
		try{
			JSONObject jsonObj = new JSONObject(mResponse);
			mAlbumInfo.setVersion(jsonObj.optString("Version"));
			JSONArray jsonArray = new JSONArray(jsonObj.optString("albums"));
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject jsonImageObj = jsonArray.getJSONObject(i);
				mAlbum = new HashMap<String, String>();
				mAlbum.put("album_id", jsonImageObj.optString("album_id"));
				mAlbum.put("albumname", jsonImageObj.optString("albumname"));
				mAlbum.put("thumbnail_imgurl", jsonImageObj.optString("thumbnail_imgurl"));
				mAlbum.put("thumbnail_imgdate", jsonImageObj.optString("thumbnail_imgdate"));
				mAlbum.put("photocount", jsonImageObj.optString("photocount"));
				mAlbumList.add(mAlbum);
			}
			mAlbumInfo.setAlbumList(mAlbumList);
		} catch(JSONException e){
			e.printStackTrace();
		}
		return mAlbumInfo;
	} 
	
	 /**
	  * Collects the geometry locations of all geocode results
	  */
	 public LatLng[] parseLinksLocations(String mResponse){
		ArrayList<LatLng> locations = null; 
		LatLng latLng;
		try {
			locations = new ArrayList<LatLng>();
			JSONObject jsonObj = new JSONObject(mResponse);
			JSONArray jsonArr = jsonObj.optJSONArray("results");
			if (jsonArr != null) {
				JSONObject latLongObj;
				for (int i = 0; i < jsonArr.length(); i++) {
					jsonObj = jsonArr.getJSONObject(i); 
					if (jsonObj.has("geometry")) {
						latLongObj = jsonObj.optJSONObject("geometry").optJSONObject("location");
						double lat = latLongObj.optDouble("lat");
						double lng = latLongObj.optDouble("lng");
						latLng = new LatLng(lat, lng); 
						locations.add(latLng);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return locations.toArray(new LatLng[locations.size()]);
	}
	 
	 /**
	  * Parsing Geocode Response
	  */
	 public GeocodeInfo parseGeocodeResponse(String mResponse){
		 JSONObject jsonObj = null;
		 JSONArray jsonArr = null;
		 JSONObject jsonGeoObj =null;
		 GeocodeInfo geoCodeInfo =null;
		 
		try { 
			jsonObj = new JSONObject(mResponse); 
			geoCodeInfo = new GeocodeInfo();
			geoCodeInfo.setStatus(jsonObj.optString("status"));
			jsonArr = jsonObj.optJSONArray("results");
			for(int i=0; i<jsonArr.length(); i++){
				jsonObj = jsonArr.getJSONObject(i);
				geoCodeInfo.setFormattedAddress(jsonObj.optString("formatted_address"));
				if(jsonObj.has("geometry")){
					jsonGeoObj = jsonObj.optJSONObject("geometry").optJSONObject("location");
					geoCodeInfo.setLat(jsonGeoObj.optDouble("lat"));
					geoCodeInfo.setLng(jsonGeoObj.optDouble("lng"));
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return geoCodeInfo;
	 }
	 
	 /**
	  * Parsing Notification History Response
	  */
	public Notification parseNotificationHistory(String mResponse) {
		Notification mNotification = null;
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			mNotification = new Notification();
			ArrayList<HashMap<String, String>> mNotificationList = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> mNotificationMssg ;

			mNotification.setVersion(jsonObj.optString("Version"));
			JSONArray jsonArr = jsonObj.optJSONArray("History");
			if (jsonArr != null) {
				for (int i = 0; i < jsonArr.length(); i++) {
					mNotificationMssg = new HashMap<String, String>();
					JSONObject mssgObj = jsonArr.getJSONObject(i);

					mNotificationMssg.put("Notification", mssgObj.optString("Notification"));
					mNotificationMssg.put("SentDate",mssgObj.optString("SentDate"));
					mNotificationMssg.put("IsNew",mssgObj.optString("IsNew"));
					mNotificationMssg.put("SentDateTimeStamp",mssgObj.optString("SentDateTimeStamp"));
					mNotificationList.add(mNotificationMssg);
				}
			}
			mNotification.setNotificationList(mNotificationList);
		} catch (JSONException e) {
			e.printStackTrace();
			mNotification = null;
		}
		return mNotification;
	}
	
	 /**
	  * Parsing RSS Response
	  */
	public RSSInfo parseRSSResponse(String mResponse){
		Rss rssObj;
		RSSInfo rssInfo = null;
		List<Rss> rssList = null;
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			rssInfo = new RSSInfo();
			rssInfo.setVersion(jsonObj.optString("Version"));
			JSONArray jsonArr = jsonObj.optJSONArray("RSS");
			if(jsonArr != null){
				rssList = new ArrayList<Rss>();
				for(int i=0; i<jsonArr.length();i++){
					JSONObject rssJSONObj = jsonArr.getJSONObject(i);
					rssObj = new Rss();
					rssObj.setId(rssJSONObj.getString("id"));
					rssObj.setUrl(rssJSONObj.getString("URL"));
					rssObj.setCaption(rssJSONObj.getString("Caption"));
					rssObj.setIcon(rssJSONObj.getString("Icon"));
					rssObj.setIconDate(rssJSONObj.getString("IconDate"));
					rssList.add(rssObj);
				}
			}
			rssInfo.setRssList(rssList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rssInfo;
	}
	
	/**
	 * Returns the top-level URL, or an empty string when it is absent or the text cannot be
	 * parsed.
	 */
	public String parseMobileWebpageORAboutusResponse(String mResponse){
		String mMWURL ="";
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			mMWURL = jsonObj.optString("URL");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mMWURL;
	}
	
	/**
	 * Missing Banners gives an empty list; text that cannot be parsed gives null.
	 */
	public BannerInfo parseBannerResponse(String mResponse){
		BannerInfo mBannerInfo;
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			mBannerInfo = new BannerInfo();
			ArrayList<Banner> mBannerList = new ArrayList<Banner>();
			
			mBannerInfo.setVersion(jsonObj.optString("Version"));
			mBannerInfo.setBgImageUrl(jsonObj.optString("BGImageUrl"));
			mBannerInfo.setBgImageDate(jsonObj.optString("BGImageDate"));
			
			JSONArray jsonArr = jsonObj.optJSONArray("Banners");
			if(jsonArr != null){
				for(int i=0; i<jsonArr.length(); i++){
					JSONObject bannerObj = jsonArr.getJSONObject(i);
					Banner banner = new Banner();
					banner.setId(bannerObj.optString("BannerID"));
					banner.setImageDate(bannerObj.optString("ImageDate"));
					banner.setImageUrl(bannerObj.optString("BannerImageUrl"));
					banner.setTargetUrl(bannerObj.optString("TargetUrl"));
					
					mBannerList.add(banner);
				}
			}
				
			mBannerInfo.setBannerList(mBannerList);
		} catch (JSONException e) {
			e.printStackTrace();
			mBannerInfo = null;
		}
		return mBannerInfo;
	}
	
	
	/**
	 * Parsing Posts Response of Guestbook
	 */
	public PostInfo parseGuestBookPostsResponse(String mResponse){
		PostInfo mPostInfo;
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			mPostInfo = new PostInfo();
			ArrayList<Post> mPostList = new ArrayList<Post>();
			
			mPostInfo.setApiVersion(jsonObj.optString("API_Version"));
			mPostInfo.setVersion(jsonObj.optString("Version"));
			
			mPostInfo.setCurrentPage(jsonObj.optInt("current_page"));
			mPostInfo.setPostPerPage(jsonObj.optInt("post_per_page"));
			
			mPostInfo.setTotalPageCount(jsonObj.optInt("total_page_count"));
			mPostInfo.setTotalPostCount(jsonObj.optInt("total_post_count"));
			
			JSONArray jsonArr = jsonObj.optJSONArray("post");
			if(jsonArr != null){
				for(int i=0; i<jsonArr.length(); i++){
					JSONObject postObj = jsonArr.getJSONObject(i);
					Post post = new Post();
					post.setPid(postObj.optString("Pid"));
					post.setDescription(postObj.optString("Description"));
					post.setBigImageUrl(postObj.optString("BigImageUrl"));
					post.setThumbImageUrl(postObj.optString("ThumbImageUrl"));
					post.setPostTime(postObj.optString("PostTime"));
					post.setCommentsCount(postObj.optString("CommentsCount"));
					post.setUsername(postObj.optString("Username"));
					post.setUserImageUrl(postObj.optString("UserImageUrl"));
					post.setLatitude(postObj.optDouble("Latitude"));
					post.setLongitude(postObj.optDouble("Longitude"));
					
					mPostList.add(post);
				}
			}
			mPostInfo.setmPostList(mPostList);
		} catch (JSONException e) {
			e.printStackTrace();
			mPostInfo = null;
		}
		
		return mPostInfo;
	}

	
	/**
	 * Parsing Comments Response of Guestbook
	 */
	public PostCommentInfo parseGuestBookCommentsResponse(String mResponse){
		PostCommentInfo mPostCommentInfo = null;
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			mPostCommentInfo = new PostCommentInfo();
			ArrayList<PostComment> mPostCommentList = new ArrayList<PostComment>();
			
			mPostCommentInfo.setApiVersion(jsonObj.optString("API_Version"));
			mPostCommentInfo.setVersion(jsonObj.optString("Version"));
			
			mPostCommentInfo.setCurrentPage(jsonObj.optInt("current_page"));
			mPostCommentInfo.setCommentPerPage(jsonObj.optInt("comment_per_page"));
			
			mPostCommentInfo.setTotalPageCount(jsonObj.optInt("total_page_count"));
			mPostCommentInfo.setTotalCommentCount(jsonObj.optInt("total_comment_count"));
			
			JSONArray jsonArr = jsonObj.optJSONArray("post");
			if(jsonArr != null){
				for(int i=0; i<jsonArr.length(); i++){
					JSONObject postObj = jsonArr.getJSONObject(i);
					PostComment postComment = new PostComment();
					postComment.setCid(postObj.optString("Cid"));
					postComment.setDescription(postObj.optString("Description"));
					postComment.setDateTime(postObj.optString("DateTime"));
					postComment.setUsername(postObj.optString("Username"));
					postComment.setUserImageUrl(postObj.optString("UserImageUrl"));
					
					mPostCommentList.add(postComment);
				}
			}
			mPostCommentInfo.setmPostList(mPostCommentList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mPostCommentInfo;
	}
	
	
	/**
	 * Fills the given product in place. server_maintenance is required; without it nothing else is
	 * set. Each element of images is cast to String. Each details entry becomes an
	 * EcommerceProductDetail; its value is set only when value is not an array, and its nested
	 * subItems are parsed recursively.
	 */
	public void parseEBayProductInfo(String response, EcommerceProductInfo ebayProductInfo){
		try {
			JSONObject jsonObj = new JSONObject(response);
			
			/*Parsing maintenance for the current screen*/
			JSONObject jsonSMObj = jsonObj.getJSONObject("server_maintenance");
			ServerMaintainance serverMaintainance = new ServerMaintainance();
			serverMaintainance.setStatus(jsonSMObj.optBoolean("status"));
			serverMaintainance.setMessage(jsonSMObj.optString("message"));
			ebayProductInfo.setServer_maintenance(serverMaintainance);

			ebayProductInfo.setProductName(jsonObj.optString("productName"));
			ebayProductInfo.setDetailURL(jsonObj.optString("detailURL"));
			
			JSONArray imageArr = jsonObj.optJSONArray("images");
			if (imageArr != null) {
				int len = imageArr.length();
				String[] strArr = new String[len];
				for (int i = 0; i < len; i++) {
					strArr[i] = (String) imageArr.get(i);
				}
				ebayProductInfo.setImages(strArr);
			}

			
			JSONArray detailArr = jsonObj.optJSONArray("details");
			if(detailArr != null){
				for(int j=0 ; j< detailArr.length(); j++){
					JSONObject eProdObj = (JSONObject)detailArr.get(j);
					EcommerceProductDetail ebayProductDetail = new EcommerceProductDetail();
					ebayProductDetail.setLabel(eProdObj.optString("label"));
					ebayProductDetail.setType(eProdObj.optString("type"));
					
					 JSONArray valueArr = eProdObj.optJSONArray("value"); 
					 // An array value is not stored, so that detail keeps no value text and
					 // carries its content only through subItems.
					 if(valueArr == null) { 
						 ebayProductDetail.setValue(eProdObj.optString("value")); 
					 }
					 parseEBayProductDetailSubItems(ebayProductDetail, eProdObj);
					ebayProductInfo.addDetailsItem(ebayProductDetail);

				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Recursively parses the "subItems" of a product detail
	 */
	public void parseEBayProductDetailSubItems(EcommerceProductDetail productDetail, JSONObject eProdDetailObj){
		try {
			JSONArray subItemsArr = eProdDetailObj.optJSONArray("subItems");
			if(subItemsArr != null){
				for(int j=0 ; j< subItemsArr.length(); j++){
					JSONObject eProdObj = (JSONObject)subItemsArr.get(j);
					EcommerceProductDetail ebayProductDetail = new EcommerceProductDetail();
					ebayProductDetail.setLabel(eProdObj.optString("label"));
					ebayProductDetail.setType(eProdObj.optString("type"));
					
					 JSONArray valueArr = eProdObj.optJSONArray("value"); 
					 if(valueArr == null) { 
						 ebayProductDetail.setValue(eProdObj.optString("value")); 
					 }
					 parseEBayProductDetailSubItems(ebayProductDetail, eProdObj);
					 productDetail.addSubItems(ebayProductDetail);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the text after the |, so 12|x gives x, or an empty string when the entry has no |.
	 */
	private String getCouponRedeemedDate(String redeemedCoupon) {
		String redeemedDate = "";
		if (redeemedCoupon.contains("|")) {
			String[] redeemedCouponArr = redeemedCoupon.split("\\|");
			redeemedDate = redeemedCouponArr[1];
		}
		return redeemedDate;
	}

	/**
	 * Returns the text before the |, so 12|x gives 12, or the whole entry when there is no |, so
	 * 15 gives 15.
	 */
	private String getCouponRedeemedId(String redeemedCoupon) {
		String redeemedId = redeemedCoupon;
		if (redeemedCoupon.contains("|")) {
			String[] redeemedCouponArr = redeemedCoupon.split("\\|");
			redeemedId = redeemedCouponArr[0];
		}
		return redeemedId;
	}

	/**
	 * Applies the same split rule as getCouponRedeemedDate to shared-coupon entries.
	 */
	private String getCouponSharedDate(String sharedCoupon) {
		String sharedDate = "";
		if (sharedCoupon.contains("|")) {
			String[] sharedCouponArr = sharedCoupon.split("\\|");
			sharedDate = sharedCouponArr[1];
		}
		return sharedDate;
	}

	/**
	 * Applies the same split rule as getCouponRedeemedId to shared-coupon entries.
	 */
	private String getCouponSharedId(String sharedCoupon) {
		String sharedId = sharedCoupon;
		if (sharedCoupon.contains("|")) {
			String[] sharedCouponArr = sharedCoupon.split("\\|");
			sharedId = sharedCouponArr[0];
		}
		return sharedId;
	}
	
	/**
	 * Gives -1 only when the text cannot be parsed; a parsed response without Error gives 0.
	 */
	public int parseAndGetPasscodeErrorCode(String mResponse){
		int mError = -1;
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			mError = jsonObj.optInt("Error");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mError;
	}
	
	 /**
	  * Updates only the collected count on the StampInfo already attached to the branch at
	  * position in the shared list. position must be in range, and that branch must already have a
	  * StampInfo. A missing StampCollected stores 0.
	  */
	 public void parseAndUpadateBranchStamps(String mResponse, int position){
		 try {
				JSONObject jsonObj = new JSONObject(mResponse);
				ArrayList<Branch> mBranchList = GlobalVariables.getInstance().getBranchInfo().getBranchList();
				StampInfo mStampInfo = mBranchList.get(position).getStampInfo();
				mStampInfo.setStampCollected(jsonObj.optInt("StampCollected"));
				GlobalVariables.getInstance().getBranchInfo().getBranchList().get(position).setStampInfo(mStampInfo);
			 }catch (JSONException e) {
				e.printStackTrace();
			}
	 }
	 
	 /**
	  * Gives -1 for text that cannot be parsed and 0 when StampCollected is absent, so the two
	  * cases differ.
	  */
	 public int parseAndGetNoOfStampsCollected(String mResponse){
		 int noOfStampsCollected = -1;
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			noOfStampsCollected = jsonObj.optInt("StampCollected");
		 } catch (JSONException e) {
			e.printStackTrace();
		 }
		 return noOfStampsCollected;
		}
	 
	 
	 /**
	  * The server's error_no value is stored under the key error_code; the other keys keep their
	  * JSON names. Text that cannot be parsed returns null.
	  */
	 public HashMap<String, String> parseAddPostCommentResponse(String mResponse){
		 HashMap<String, String> response = null;
		 try {
			response = new HashMap<String, String>();
			JSONObject jsonObj = new JSONObject(mResponse);
			response.put("msg", jsonObj.optString("msg"));
			response.put("error_code", jsonObj.optString("error_no"));
			response.put("error_message", jsonObj.optString("error_message"));
			response.put("comment_cnt", jsonObj.optString("comment_cnt"));
		} catch (JSONException e) {
			e.printStackTrace();
			response = null;
		}
		 return response;
	}
	 
	 /**
	  * Builds the profile picture address by placing the user's id into the Graph API picture
	  * path, and also stores the id and first name. A missing id still gives an address, with an
	  * empty id segment.
	  */
	 public HashMap<String, String> parseFBUserInfo(String response){
		 
		 HashMap<String, String> user = null;
		 try {
			user = new HashMap<String, String>();
			JSONObject jsonObj = new JSONObject(response);
			
			user.put("fb_profile_pic_url", String.format("https://graph.facebook.com/%s/picture", jsonObj.optString("id")));
			user.put("fb_username_id", jsonObj.optString("id"));
			user.put("fb_username", jsonObj.optString("first_name"));
		} catch (JSONException e) {
			e.printStackTrace();
			user = null;
		}
		return user;
	 }
	 
	 /**
	  * Assets is required; without it the result is null. Template is read after the assets, so it
	  * is set only when they parse.
	  */
	 public FreestyleInfo parseFreestyleResponse(String serverResponse){
		 FreestyleInfo freestyleInfo;
		 try {
			JSONObject jsonObj = new JSONObject(serverResponse);
			freestyleInfo = new FreestyleInfo();
			freestyleInfo.setVersion(jsonObj.optString("Version").trim());
			freestyleInfo.setAPI_Version(jsonObj.optString("API_Version").trim());
			freestyleInfo.setBGColor(jsonObj.optString("BGColor").trim());
			freestyleInfo.setHomeImg(jsonObj.optString("HomeImg").trim());
			freestyleInfo.setSwiping(jsonObj.optBoolean("Swiping"));
			freestyleInfo.setHomeImgDate(jsonObj.optString("HomeImgDate"));
			
			JSONArray assetsArr = jsonObj.getJSONArray("Assets");
			ArrayList<Freestyle> assetsList = new ArrayList<Freestyle>();
			for(int i=0; i<assetsArr.length(); i++){
				JSONObject assetObj = (JSONObject)assetsArr.get(i);
				Freestyle asset = new Freestyle();
				asset.setUrl(assetObj.optString("URL").trim());
				asset.setAsssetId(assetObj.optString("AssetId").trim());
				asset.setImageDate(assetObj.optString("ImageDate").trim());
				assetsList.add(asset);
			}
			freestyleInfo.setAssetList(assetsList);
			freestyleInfo.setTemplate(jsonObj.optString("Template"));
		} catch (JSONException e) {
			e.printStackTrace();
			freestyleInfo = null;
		}
		 
		 return freestyleInfo;
	 }
	 
	 /**
	  * Returns Swiping as text, for example true, without turning it into a boolean.
	  */
	 public String parseFreestyleSwipingValue(String serverResponse){
		 String value = "";
		 try {
			JSONObject jsonObj = new JSONObject(serverResponse);
			value = jsonObj.optString("Swiping");
		 } catch (JSONException e) {
			e.printStackTrace();
		 }
		 return value;
	 }
	 
	 /**
	  * A false status covers a rejected passcode, a missing key and text that cannot be parsed
	  * alike.
	  */
	 public boolean parseAndValidatePrivateModePasscode(String serverResponse){
		 boolean status = false;
		 try {
			JSONObject jsonObj = new JSONObject(serverResponse);
			status = jsonObj.optBoolean("Status");
		 } catch (JSONException e) {
			e.printStackTrace();
		 }
		 return status;
	 }
	 
	/**
	 * Sets fallback colours and a Helvetica title typeface without any server data. The title
	 * colour is given the same value as the header background.
	 */
	public void setDefaultTheme(Context context) {
		ALCSettings.BG_COLOR = ALCUtils.getColorInt("#FF000000");
		ALCSettings.HEADER_BG_COLOR = ALCUtils.getColorInt("#FFFFFFFF");
		ALCSettings.TITLE_FONT_COLOR = ALCSettings.HEADER_BG_COLOR;

		ALCSettings.TITLE_FONT_TYPEFACE = getFontFromRes(new FontList().getTTFFontFile("Helvetica"));
	}
	
	/**
	 * Loads the loading image in the background and stores it globally
	 */
	private void setLoadingImage(final String imageUrl, final String imageName){

		// Each call starts its own thread, so the thumbnail and detail loads started by
		// updateThemeInfo run at the same time, finish in no set order, and may finish after
		// updateThemeInfo has returned.
		new Thread(){
		public void run(){
				if(imageName.contains("thumb")){
					GlobalVariables.getInstance().setLoadingThumbImage(ImageLoader.getInstance().getBitmap(imageName, imageUrl));
					// After the bitmap is stored in GlobalVariables, its soft-cache entry is
					// cleared.
					ImageLoader.getInstance().clearSpecificFilesFromSoftCache(imageName);
				} else if(imageName.contains("detail")){
					// Only the detail image also records its file location in ALCSettings.
					ALCSettings.LOADING_DETAIL_IMAGE = ImageLoader.getInstance().getBitmapLoacation(imageUrl, imageName);
					GlobalVariables.getInstance().setLoadingDetailImage(ImageLoader.getInstance().getBitmap(imageName, imageUrl));
					ImageLoader.getInstance().clearSpecificFilesFromSoftCache(imageName);
				}
			}
		}.start();
		
	}
	
	/**
	 * Setting Up WP API
	 */
	public WPAPI parseWPAPIsResponse(String mResponse){
		WPAPI wpAPI = null;
		try {
			JSONObject jsonObj = new JSONObject(mResponse);
			wpAPI = new WPAPI();
			wpAPI.setApiVersion(jsonObj.optString("API_Version").trim());
			wpAPI.setServer(jsonObj.optString("Server").trim());
			wpAPI.setLatest(jsonObj.optString("Latest").trim().replace('@', 's'));
			wpAPI.setSearch(jsonObj.optString("Search").trim().replace('@', 's'));
			wpAPI.setCategories(jsonObj.optString("Categories").trim());
			wpAPI.setArticles(jsonObj.optString("Articles").trim().replace('@', 's'));
			wpAPI.setArticleDetail(jsonObj.optString("ArticleDetail").trim().replace('@', 's'));
			wpAPI.setComments(jsonObj.optString("Comments").trim().replace('@', 's'));
			wpAPI.setPostComment(jsonObj.optString("PostComment").trim());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 return wpAPI;
	}
	
	/**
	 * Parsing Payment Info Response 
	 */
	public PaymentInfo parsePaymentInfoResponse(String response){
		PaymentInfo paymentInfo = null;
		
		try {
			JSONObject jsonObj = new JSONObject(response);
			paymentInfo = new PaymentInfo();
			paymentInfo.setMethod(jsonObj.optString("method").trim());
			paymentInfo.setOrderNo(jsonObj.optString("order_no").trim());
			paymentInfo.setJudoID(jsonObj.optString("judo_ID").trim());
			paymentInfo.setJudoTOKEN(jsonObj.optString("judo_TOKEN").trim());
			paymentInfo.setJudoSECRET(jsonObj.optString("judo_SECRET").trim());
			paymentInfo.setConfirmUrl(jsonObj.optString("confirm_url").trim());
			paymentInfo.setPaypalClientId(jsonObj.optString("paypal_ClientID").trim());
			paymentInfo.setPaypalAccount(jsonObj.optString("paypal_Account").trim());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return paymentInfo;
	}
	
	/**
	 * Parsing MenuOrder Product Options
	 * @return true if the response was parsed completely
	 */
	public boolean parseMenuOrderProductOptions(String response, MenuOrderSettings mMenuOrderSettings,
			ProductOptions mProductOptions, ServerMaintainance serverMaintainance){
		boolean isSuccess = false;
		try {
			JSONObject jsonObj = new JSONObject(response);
			JSONObject jsonSMObj = jsonObj.getJSONObject("server_maintenance");
			serverMaintainance.setStatus(jsonSMObj.optBoolean("status"));
			serverMaintainance.setMessage(jsonSMObj.optString("message"));
			JSONObject jsonOSObj = jsonObj.getJSONObject("orderSettings");
			
			mMenuOrderSettings.setCurrencyCode(jsonOSObj.optString("currencyCode"));
			mMenuOrderSettings.setCurrencySymbol(jsonOSObj.optString("currencySymbol"));
			mMenuOrderSettings.setCurrencyDecimal(jsonOSObj.optInt("currencyDecimal"));
			mMenuOrderSettings.setFreeShippingAmount(jsonOSObj.optDouble("freeShippingAmount"));
			mMenuOrderSettings.setInstruction_message(jsonOSObj.optString("instruction_message"));
			
			// Delivery types, shipping fees, payment methods and branches are appended in server
			// order; every one of these arrays must be present.
			JSONArray jsonDTArr = jsonOSObj.getJSONArray("deliveryType");
			for(int i=0; i< jsonDTArr.length(); i++){
				DeliveryType deliveryType = new DeliveryType();
				deliveryType.setName(((JSONObject)jsonDTArr.get(i)).optString("caption"));
				deliveryType.setType(((JSONObject)jsonDTArr.get(i)).optString("type"));
				mMenuOrderSettings.addDeliveryType(deliveryType);
			}
			
			JSONArray jsonSFArr = jsonOSObj.getJSONArray("shippingFees");
			for(int i=0; i< jsonSFArr.length(); i++){
				ShippingFee shippingFee = new ShippingFee();
				shippingFee.setCaption(((JSONObject)jsonSFArr.get(i)).optString("caption"));
				// Thousands separators are removed before parsing, so 1,250.50 becomes 1250.50. An
				// empty or non-numeric fee becomes 0.0.
				String p = ((JSONObject)jsonSFArr.get(i)).optString("fee").replaceAll(",", "");
				shippingFee.setFee(parseStringToDouble(p));
				mMenuOrderSettings.addShippingFees(shippingFee);
			}
			
			JSONArray jsonPTArr = jsonOSObj.getJSONArray("paymentMethod");
			for(int i=0; i< jsonPTArr.length(); i++){
				PaymentMethod paymentMethod = new PaymentMethod();
				paymentMethod.setName(((JSONObject)jsonPTArr.get(i)).optString("caption"));
				paymentMethod.setType(((JSONObject)jsonPTArr.get(i)).optString("type"));
				mMenuOrderSettings.addPaymentMethod(paymentMethod);
			}
			
			JSONArray jsonBranchArr = jsonOSObj.getJSONArray("branches");
			for(int i=0; i< jsonBranchArr.length(); i++){
				Branches branches = new Branches();
				branches.setName(((JSONObject)jsonBranchArr.get(i)).optString("name"));
				branches.setId(((JSONObject)jsonBranchArr.get(i)).optString("id"));
				branches.setLatitude(((JSONObject)jsonBranchArr.get(i)).optDouble("lat"));
				// The longitude is read from the key log.
				branches.setLongitude(((JSONObject)jsonBranchArr.get(i)).optDouble("log"));
				mMenuOrderSettings.addBranch(branches);
			}
			
			// productOptions
			JSONObject jsonPOObj = jsonObj.getJSONObject("productOptions");
			JSONObject jsonPriceObj = jsonPOObj.getJSONObject("price");
			PriceInfo priceInfo = new PriceInfo();
			priceInfo.setCaption(jsonPriceObj.optString("caption"));
			priceInfo.setType(jsonPriceObj.optString("type"));
			JSONArray priceArr = jsonPriceObj.getJSONArray("prices");
			for(int i=0; i< priceArr.length(); i++){
				Price price = new Price();
				price.setName(((JSONObject)priceArr.get(i)).optString("name"));
				// Prices follow the same comma-stripping rule as the shipping fees.
				String p = ((JSONObject)priceArr.get(i)).optString("price").replaceAll(",", "");
				price.setPrice(parseStringToDouble(p));
				priceInfo.addPrice(price);
			}
			mProductOptions.setPriceInfo(priceInfo);

			JSONArray addonArr = jsonPOObj.getJSONArray("addon");
			for(int j=0; j< addonArr.length(); j++){
				JSONObject addonObj = addonArr.getJSONObject(j);
				Addon addon = new Addon();
				addon.setCaption(addonObj.optString("caption"));
				// choiceLimit is 0 when it is absent.
				addon.setChoiceLimit(addonObj.optInt("choiceLimit"));
				JSONArray optsArr = addonObj.getJSONArray("options");
				for(int i=0; i<optsArr.length(); i++){
					Options options = new Options();
					options.setName(((JSONObject)optsArr.get(i)).optString("name"));
					String p= ((JSONObject)optsArr.get(i)).optString("price").replaceAll(",", "");
					options.setPrice(parseStringToDouble(p));
					addon.addSelectedFacet(options);
				}
				mProductOptions.addAddon(addon);
			 }
			mProductOptions.setNote(jsonPOObj.optString("note"));
			
			isSuccess = true;
		} catch (JSONException e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}
		
	/**
	 * Parsing String Value to Double
	 */
	private double parseStringToDouble(String value){
		if(!TextUtils.isEmpty(value)){
			try {
				return Double.valueOf(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 0.0;
	}
	
	/**
	 * Removes whitespace, colons and dashes from a date string
	 */
	private String removeWhiteSpaces(String str){
		// A null input is returned as null: replaceAll throws, the exception is caught, and newStr
		// still holds the original value.
		String newStr = str;
		try {
			newStr = str.replaceAll("[\\s:\\-]","");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newStr;
	}
}
