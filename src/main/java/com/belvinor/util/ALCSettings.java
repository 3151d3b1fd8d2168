package com.belvinor.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.belvinor.BelviNorApplication;

/**
 * App-wide settings. The server address comes from the string resource api_server_url; the theme
 * values (colours, fonts, ids and links) start at the defaults below and are replaced when the
 * theme is loaded from the server. All are plain static fields that the code reads and sets.
 */
public class ALCSettings {

	/**
	 * Base address of the business's server, ending with "/": callers append paths such as
	 * "v2/theme.php". Read from the string resource api_server_url; not final, so a test can point
	 * it at its own server.
	 */
	public static String API_SERVER_URL = readServerUrl();

	/**
	 * Base address of the geocoding service (Google's geocoding API, which can't be had here),
	 * ending with "/": callers append "maps/api/geocode/json?address=...". By default the stand-in
	 * on the business's server (api_server_url); not final, so a test can point it at its own.
	 */
	public static String GEOCODE_SERVER_URL = readServerUrl();

	/** Address the share links are built on (from the theme). */
	public static String SHARE_SERVER_URL = "";

	/** Address of the menu ordering server (from the theme). */
	public static String MENU_ORDER_SERVER_URL = "";

	/** Share link of an event: share server, restaurant id, event id. */
	public static String EVENT_SHARE_URL = "%sshare/event.php?rid=%s&eid=%s";

	/** Share link of a menu item: share server, menu id, restaurant id. */
	public static String MENU_SHARE_URL = "%sshare/menu.php?mid=%s&rid=%s";

	/** An app without a restaurant_id is the demo app (sign in to pick a business). */
	public static boolean IS_DEMO_APP = false;

	/** Set when both the push app id and client key are given. */
	public static boolean QUALIFIES_FOR_PARSE = false;

	// Theme colours (ARGB)
	public static int BG_COLOR = Color.WHITE;
	public static int HEADER_BG_COLOR = Color.BLACK;
	public static int HEADER_COLOR = Color.WHITE;
	public static int TITLE_FONT_COLOR = Color.BLACK;
	public static int DESCRIPTION_FONT_COLOR = Color.BLACK;
	public static int MENU_CATEGORY_BG_COLOR = Color.LTGRAY;
	public static int MENU_CATEGORY_FONT_COLOR = Color.BLACK;

	// Theme fonts
	public static Typeface TITLE_FONT_TYPEFACE = Typeface.DEFAULT_BOLD;
	public static Typeface TITLE_FONT_DEFAULT_TYPEFACE = Typeface.DEFAULT;
	public static Typeface HELVETICA_BOLD_FONT_TYPEFACE = Typeface.DEFAULT_BOLD;
	public static Typeface DESCRIPTION_FONT_TYPEFACE = Typeface.DEFAULT;
	public static Typeface MENU_CATEGORY_FONT_TYPEFACE = Typeface.DEFAULT;

	/** Font files the HTML templates load, named after the raw resources. */
	public static String TITLE_FONT_FILE_NAME = "helvetica.ttf";
	public static String DESCRIPTION_FONT_FILE_NAME = "helvetica.ttf";

	// Text sizes in sp
	public static float TITLE_FONT_SIZE = 16f;
	public static float DESCRIPTION_FONT_SIZE = 13f;
	public static float CARD_TITLE_FONT_SIZE = 18f;
	public static float CARD_OFFER_FONT_SIZE = 14f;

	/** Header logo addresses (1x and 2x) from the theme. */
	public static String HEADER_ICON_URL = "";
	public static String HEADER_ICON_URL_2x = "";

	/** Local path of the "loading" picture shown in detail pages, once downloaded. */
	public static String LOADING_DETAIL_IMAGE = "";

	// Ids and links from the theme
	public static String GOOGLE_ANALYTICS_ID = "";
	public static String FB_APP_ID = "";
	public static String TWITTER_APP_ID = "";
	public static String ADMOB_ID = "";
	/** "1" shows the ad row in the lists. */
	public static String ADMOB_TO_SHOW = "";
	public static String ALC_ANDROID_PLAY_URL = "";
	/** "1" shows the maker's web link in the menus. */
	public static String ALC_WEB_LINK = "";
	/** Latest app version in the store, compared with the installed one. */
	public static String NEW_APP_VERSTION = "";

	/** Analytics action of a button, filled with the button label in lower case. */
	public static String GA_EVENT_BTNACTION = "%s button pressed";

	/** Working files of the detail web pages. */
	public static String MENU_TEMP_HTML = "menu_temp.html";
	public static String ARTICLE_TEMP_HTML = "article_temp.html";

	/** Screen size in pixels, set by the first screen. */
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;

	private static String readServerUrl() {
		Context context = BelviNorApplication.getAppContext();
		if (context == null) {
			return "";
		}
		int resId = ALCUtils.getResourceId("string", "api_server_url");
		return resId != 0 ? context.getString(resId) : "";
	}
}
