package com.belvinor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belvinor.BelviNorApplication;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.http.ConnectionManager;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.DetailsWebViewActivity;
import com.belrinix.membership.PuttiMember;
import com.belrinix.membership.Theme;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App-wide helpers. Everything that needs a context uses the application context that
 * BelviNorApplication keeps, so these calls work from any thread once the application has been
 * created.
 */
public class ALCUtils {

	private static final String LOGID = "ALCUtils";

	/** Request code the theme screen expects back from the membership module. */
	private static final int REQUEST_CODE_MEMBERSHIP = 1001;

	private static final String PREF_SAVED_INTENT = "saved_intent_uri";
	private static final String PREF_DEVICE_ID = "device_id";

	/** Screens wider than this many pixels take the @2x images. */
	private static final int LARGE_SCREEN_MIN_WIDTH_PX = 480;

	/** The list row that holds the ad banner (row 0 of the data, after the list's header). */
	private static final int AD_VIEW_LIST_POSITION = 1;

	/** Tab types matched ignoring case, as NavigationUtils.getRequiredActivity matches them. */
	private static final String[] TAB_TYPES = { "Event", "Notification", "Links", "About us",
			"QR Scanner", "Order History", "Location", "Gallery", "Guest Book", "Coupon", "Banners",
			"Menu", "Directory", "RSS", "Wordpress", "Favorite", "Stamp", "More" };

	/** Tab types matched as case-sensitive substrings, as getRequiredActivity matches them. */
	private static final String[] TAB_TYPE_PARTS = { "Mobile Website", "e_commerce", "members" };

	private static final Pattern YOUTUBE_ID = Pattern.compile(
			"(?:youtu\\.be/|youtube(?:-nocookie)?\\.com/(?:embed/|v/|shorts/|watch\\?(?:.*&)?v=|.*[?&]v=))([A-Za-z0-9_-]{6,})");

	/** Footer states of the paged lists (guest book, order history). */
	public enum FooterStatus {
		LOAD_MORE_POSTS, LOADING_POSTS, NO_MORE_POSTS
	}

	private static Context getContext() {
		return BelviNorApplication.getAppContext();
	}

	// region resources

	/**
	 * The id of the app's resource of the given type ("layout", "id", "string", "drawable",
	 * "raw", ...) and name, or 0 when there is none. "styleable" is not a resource type, so its
	 * entries are read from the app's R class instead.
	 */
	public static int getResourceId(String type, String name) {
		Context context = getContext();
		if ("styleable".equals(type)) {
			Object value = getStyleableField(context, name);
			return value instanceof Integer ? (Integer) value : 0;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * Array resources that only exist as R fields, such as the attribute list of a
	 * declare-styleable. Returns an empty array when the field is missing.
	 */
	public static int[] getResourceIds(String type, String name) {
		Object value = getStyleableField(getContext(), name);
		if ("styleable".equals(type) && value instanceof int[]) {
			return (int[]) value;
		}
		return new int[0];
	}

	private static Object getStyleableField(Context context, String name) {
		try {
			Class<?> styleable = Class.forName(context.getPackageName() + ".R$styleable");
			return styleable.getField(name).get(null);
		} catch (Exception e) {
			debugLog(LOGID, "No styleable " + name);
			return null;
		}
	}

	/**
	 * Reads a raw resource (an HTML template) by name as UTF-8 text; "" when it is missing.
	 */
	public static String getTemplateFromResources(String templateFileName) {
		int resId = getResourceId("raw", templateFileName);
		if (resId == 0) {
			debugLog(LOGID, "Template not found: " + templateFileName);
			return "";
		}
		InputStream in = null;
		try {
			in = getContext().getResources().openRawResource(resId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException | Resources.NotFoundException e) {
			debugLog(LOGID, "Template not readable: " + templateFileName);
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	/**
	 * Icon of an order status: drawable "ic_order_status_<status>" (lower case, runs of other
	 * characters as "_"), else "ic_order_status_default".
	 */
	public static int getOrderStatusIconResourceId(String status) {
		String key = status == null ? "" : status.trim().toLowerCase(Locale.ENGLISH)
				.replaceAll("[^a-z0-9]+", "_");
		int resId = key.length() > 0 ? getResourceId("drawable", "ic_order_status_" + key) : 0;
		if (resId == 0) {
			resId = getResourceId("drawable", "ic_order_status_default");
		}
		return resId;
	}

	public static String getApplicationName() {
		return getContext().getString(getResourceId("string", "app_name"));
	}

	public static String getCurrentApplicationVersion() {
		Context context = getContext();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (info.versionName != null) {
				return info.versionName;
			}
		} catch (Exception e) {
			debugLog(LOGID, "No package info");
		}
		return "";
	}

	/**
	 * The device's Android id. Where the platform gives none, a random id is made once and kept in
	 * the preferences, so the server always sees the same id for this install.
	 */
	public static String getDeviceID() {
		String id = null;
		try {
			id = Settings.Secure.getString(getContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			debugLog(LOGID, "No ANDROID_ID");
		}
		if (TextUtils.isEmpty(id)) {
			id = getSharedPreference().getString(PREF_DEVICE_ID, "");
			if (id.length() == 0) {
				id = UUID.randomUUID().toString().replace("-", "");
				setStringPreference(PREF_DEVICE_ID, id);
			}
		}
		return id;
	}

	// endregion

	// region logging

	public static void debugLog(String tag, String message) {
		Log.d(tag == null || tag.length() == 0 ? LOGID : tag, String.valueOf(message));
	}

	public static void debugLogInfo(String tag, String message) {
		Log.i(tag == null || tag.length() == 0 ? LOGID : tag, String.valueOf(message));
	}

	// endregion

	// region preferences

	/** The app's own preferences (the default preference file of the package). */
	public static SharedPreferences getSharedPreference() {
		return PreferenceManager.getDefaultSharedPreferences(getContext());
	}

	public static void setStringPreference(String key, String value) {
		getSharedPreference().edit().putString(key, value).commit();
	}

	public static void setBooleanPreference(String key, boolean value) {
		getSharedPreference().edit().putBoolean(key, value).commit();
	}

	public static void setIntPreference(String key, int value) {
		getSharedPreference().edit().putInt(key, value).commit();
	}

	public static void clearAllSharedPreferences(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
	}

	/** Keeps an intent (with its extras) until restoreIntent, e.g. a push opened while closed. */
	public static void saveIntent(Intent intent) {
		setStringPreference(PREF_SAVED_INTENT, intent == null ? "" : intent.toUri(Intent.URI_INTENT_SCHEME));
	}

	/** The intent kept by saveIntent, or an empty intent when there is none. */
	public static Intent restoreIntent() {
		String uri = getSharedPreference().getString(PREF_SAVED_INTENT, "");
		if (uri.length() > 0) {
			try {
				return Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
			} catch (URISyntaxException e) {
				debugLog(LOGID, "Saved intent unreadable");
			}
		}
		return new Intent();
	}

	// endregion

	// region colours

	/**
	 * Parses a theme colour: "#RGB", "#RRGGBB" or "#AARRGGBB" (the "#" may be left out), or a
	 * colour name. A missing or unreadable value gives opaque black.
	 */
	public static int getColorInt(String color) {
		if (color == null || color.trim().length() == 0) {
			return Color.BLACK;
		}
		String hex = color.trim();
		if (hex.startsWith("#")) {
			hex = hex.substring(1);
		} else if (hex.startsWith("0x") || hex.startsWith("0X")) {
			hex = hex.substring(2);
		}
		if (hex.matches("[0-9a-fA-F]+")) {
			if (hex.length() == 3) {
				hex = new StringBuilder().append(hex.charAt(0)).append(hex.charAt(0))
						.append(hex.charAt(1)).append(hex.charAt(1))
						.append(hex.charAt(2)).append(hex.charAt(2)).toString();
			}
			if (hex.length() == 6) {
				return 0xFF000000 | Integer.parseInt(hex, 16);
			}
			if (hex.length() == 8) {
				return (int) Long.parseLong(hex, 16);
			}
		}
		try {
			return Color.parseColor(color.trim());
		} catch (IllegalArgumentException e) {
			debugLog(LOGID, "Invalid colour: " + color);
			return Color.BLACK;
		}
	}

	/** "#RRGGBB" of a colour, for HTML and CSS (the alpha is dropped). */
	public static String getColorString(int color) {
		return String.format("#%06X", color & 0xFFFFFF);
	}

	/** "#AARRGGBB" of a colour with the given two hex digits of alpha, e.g. "99". */
	public static String getColorStringWithAlpha(int color, String alpha) {
		return String.format("#%s%06X", alpha, color & 0xFFFFFF);
	}

	/** The same colour at 80% of its brightness (the pressed state); alpha is kept. */
	public static int makeColorDarker(int color) {
		return scaleRgb(color, 0.8f);
	}

	/**
	 * Moves a colour's brightness toward the other end by the given fraction: a light colour
	 * (luminance above one half) gets darker, a dark one lighter. Alpha is kept.
	 */
	public static int invertColorBrightness(int color, float fraction) {
		int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
		double luminance = (0.299 * r + 0.587 * g + 0.114 * b) / 255.0;
		if (luminance > 0.5) {
			return scaleRgb(color, 1f - fraction);
		}
		return Color.argb(Color.alpha(color), r + Math.round((255 - r) * fraction),
				g + Math.round((255 - g) * fraction), b + Math.round((255 - b) * fraction));
	}

	private static int scaleRgb(int color, float factor) {
		return Color.argb(Color.alpha(color), Math.round(Color.red(color) * factor),
				Math.round(Color.green(color) * factor), Math.round(Color.blue(color) * factor));
	}

	// endregion

	// region numbers and text

	/**
	 * A price with exactly the given number of decimals, rounded half up, with "." as the
	 * separator and no grouping, e.g. (2, 12.5) gives "12.50". getDecimalValue reads it back.
	 */
	public static String decimalFormattedString(int decimals, double value) {
		return BigDecimal.valueOf(value).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP)
				.toPlainString();
	}

	/** The number in a price string ("12.50", "1,200.00"); 0 when it is empty or not a number. */
	public static double getDecimalValue(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Double.parseDouble(value.trim().replace(",", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Rounds half up to the given number of decimal places, e.g. (2.345, 1) gives 2.3. */
	public static double roundOfTODecimal(double value, int places) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		return BigDecimal.valueOf(value).setScale(Math.max(places, 0), RoundingMode.HALF_UP)
				.doubleValue();
	}

	/**
	 * A version name in a form whose plain string order is the version order: each part between
	 * dots right-aligned in 4 characters, so "1.10" ("   1  10") sorts after "1.9" ("   1   9").
	 * null gives "".
	 */
	public static String normalisedVersion(String version) {
		if (version == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String part : version.trim().split("\\.")) {
			sb.append(String.format("%4s", part.trim()));
		}
		return sb.toString();
	}

	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	/** UTF-8 form encoding of a query value ("" for null). */
	public static String toURLEncoder(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/** The same address over https (an "http://" prefix becomes "https://"). */
	public static String getHttpsUrl(String url) {
		if (url != null && url.regionMatches(true, 0, "http://", 0, 7)) {
			return "https://" + url.substring(7);
		}
		return url;
	}

	/** The video id of a YouTube link (watch?v=, youtu.be/, embed/, v/), or "" when none. */
	public static String parseYoutubeVideoId(String url) {
		if (url == null) {
			return "";
		}
		Matcher m = YOUTUBE_ID.matcher(url);
		return m.find() ? m.group(1) : "";
	}

	/** True when the field holds an email address (surrounding spaces ignored). */
	public static boolean validateEmail(EditText field) {
		return field != null && field.getText() != null
				&& Patterns.EMAIL_ADDRESS.matcher(field.getText().toString().trim()).matches();
	}

	/** True when the coordinate is a number within [-limit, limit] (90 for latitude, 180 for longitude). */
	public static boolean validGPSRange(double value, double limit) {
		return !Double.isNaN(value) && value >= -limit && value <= limit;
	}

	/** True for the tab types the app can open (see NavigationUtils.getRequiredActivity). */
	public static boolean validateTabType(String tabType) {
		if (tabType == null) {
			return false;
		}
		for (String type : TAB_TYPES) {
			if (type.equalsIgnoreCase(tabType)) {
				return true;
			}
		}
		for (String part : TAB_TYPE_PARTS) {
			if (tabType.contains(part)) {
				return true;
			}
		}
		return false;
	}

	/** True for the list position of the ad banner row. */
	public static boolean isAdViewSelected(int position) {
		return position == AD_VIEW_LIST_POSITION;
	}

	// endregion

	// region screen

	public static int valueToDp(int value) {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics));
	}

	private static int getScreenWidth() {
		if (ALCSettings.SCREEN_WIDTH > 0) {
			return ALCSettings.SCREEN_WIDTH;
		}
		return getContext().getResources().getDisplayMetrics().widthPixels;
	}

	/** Screens wider than 480 px, which take the @2x images. */
	public static boolean isLargeScreen() {
		return getScreenWidth() > LARGE_SCREEN_MIN_WIDTH_PX;
	}

	/** Screens narrower than 480 px. */
	public static boolean isSmallScreen() {
		return getScreenWidth() < LARGE_SCREEN_MIN_WIDTH_PX;
	}

	public static boolean isOSVersionIsICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static void closeSoftKeyboard(Activity activity, View view) {
		if (activity == null) {
			return;
		}
		View target = view != null ? view : activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && target != null) {
			imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
		}
	}

	public static DisplayImageOptions getRoundImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(valueToDp(12))).build();
	}

	// endregion

	// region network

	public static boolean isNetworkConnectivityAvailabe(Context context) {
		Context ctx = context != null ? context : getContext();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The same check as isNetworkConnectivityAvailabe; callers show their own message. */
	public static boolean checkConnection(Context context) {
		return isNetworkConnectivityAvailabe(context);
	}

	// endregion

	// region navigation

	/** Opens a link in whichever app handles it (browser, store, mail). */
	public static void openActionViewIntent(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Opens a web page in the app's own web screen. The tab name and, for an eBay page, the cart
	 * info of the calling screen go along.
	 */
	public static void launchALCWebViewActivity(Activity activity, String url,
			DetailsWebViewActivity.WebViewType type) {
		Intent intent = new Intent(activity, DetailsWebViewActivity.class);
		intent.putExtra(DetailsWebViewActivity.KEY_LAUNCH_URL, url);
		intent.putExtra(DetailsWebViewActivity.KEY_WEBVIEW_TYPE, type);
		Intent caller = activity.getIntent();
		if (caller != null) {
			if (caller.hasExtra("tab_name")) {
				intent.putExtra("tab_name", caller.getStringExtra("tab_name"));
			}
			if (type == DetailsWebViewActivity.WebViewType.EBAY_EXTERNAL
					&& caller.hasExtra("shopping_cart_info")) {
				intent.putExtra(DetailsWebViewActivity.KEY_SHOPPING_CART_INFO,
						(Parcelable) caller.getParcelableExtra("shopping_cart_info"));
			}
		}
		activity.startActivity(intent);
	}

	/**
	 * Opens the membership module for this business, themed with the app's colours. The result
	 * comes back to the caller under request code 1001 (the theme screen acts on 100: closed, and
	 * 101: signed in). fromTab is false when sign-in is forced at start.
	 */
	public static void startMembershipModule(Activity activity, ThemeInfo themeInfo, boolean fromTab) {
		Map<String, Integer> theme = new HashMap<String, Integer>();
		theme.put(Theme.KEY_HEADER_BG, ALCSettings.HEADER_BG_COLOR);
		theme.put(Theme.KEY_HEADER_FONT, ALCSettings.HEADER_COLOR);
		theme.put(Theme.KEY_MENU_HEADER_BG, themeInfo != null && isNotEmpty(themeInfo.getSlideHeaderBG())
				? getColorInt(themeInfo.getSlideHeaderBG()) : ALCSettings.HEADER_BG_COLOR);
		PuttiMember.getInstance().setAppContext(activity.getApplicationContext());
		Intent intent = PuttiMember.getMemberView(activity,
				GlobalVariables.getInstance().getRestaurantId(), theme);
		intent.putExtra(PuttiMember.KEY_IS_FROM_MEMBERSHIP_TAB, fromTab);
		activity.startActivityForResult(intent, REQUEST_CODE_MEMBERSHIP);
	}

	/**
	 * On exit or log-out: drops the queued server requests, the images held in memory and the
	 * demo app's signed-in business (so its sign-in screen asks again instead of reopening that
	 * business). The files cached for offline use stay.
	 */
	public static void clearCacheAndStopAll(Context context) {
		ConnectionManager.getInstance().clearAllRequests();
		ImageLoader.getInstance().clearMemoryCache();
		FileLoader.deleteCacheJSONFile(FileCache.LOGIN_RESTID());
	}

	// endregion
}
