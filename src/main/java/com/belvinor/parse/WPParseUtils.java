/*
 * Collects shared constants for the parse package: mostly string key names, grouped by comment
 * into account, theme, tab, article, category, comment, link and version sections. It also holds
 * two integer parse-type codes and a publisher ID string. The class has no methods and no state,
 * so other code reads these fields directly and the values are fixed at compile time.
 */
package com.belvinor.parse;

public class WPParseUtils {
    public static final String XML_ARTICLE_ERROR = "error";
    public static final String XML_ARTICLE_ERROR_MSSG = "errorMessage";
    // Subscription Information
    public static final String XML_ACCT_ROOT = "account";
    /**
     * Account key names; XML_ACCT_ID is the bare "id", unlike the prefixed names around it.
     */
    public static final String XML_ACCT_STATE = "accountState";
    public static final String XML_ACCT_ERR_MSSG = "errMSG";
    public static final String XML_ACCT_EMAIL = "accountEmail";
    public static final String XML_ACCT_ID = "id";
    public static final String XML_ACCT_SITE = "accountSite";
    // Theme Information
    public static final String XML_BGCOLOR = "bgColor";
    public static final String XML_TITLE_COLOR = "titleFontColor";
    public static final String XML_BODY_COLOR = "bodyFontColor";
    public static final String XML_TITLE_FONT = "titleFont";
    public static final String XML_HEADER_ICON = "headerLogoIcon";
    /**
     * Each _2X name is its base name plus the suffix "_2x", so renaming one of a pair leaves the
     * other unchanged.
     */
    public static final String XML_HEADER_ICON_2X = "headerLogoIcon_2x";
    public static final String XML_HEADER_COLOR = "headerColor";
    public static final String XML_HEADER_BGCOLOR = "headerBGColor";
    // JSON Tab TAGS
    public static final String XML_THEME_ROOT = "theme";
    /**
     * XML_TAB_TITLE and XML_ARTICLE_TITLE both hold "title", so the two constants resolve to the
     * same key.
     */
    public static final String XML_TABS_ROOT = "tabs";
    public static final String XML_TAB_ROOT = "tab";
    public static final String XML_TAB_TYPE = "type";
    public static final String XML_TAB_IMAGE_URL = "imageURL";
    public static final String XML_TAB_IMAGE_2X_URL = "imageURL_2x";
    public static final String XML_TAB_IMAGE_UPDATED_DATE = "imgUpdatedDate";
    public static final String XML_TAB_TITLE = "title";
    public static final String XML_TAB_ORDER = "order";

    /**
     * Unlike its neighbours, this holds a value rather than a key name.
     */
    public static final String AD_MOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
    /**
     * The two parse-type codes are distinct single-bit values, so they can be compared by equality
     * or tested as bit flags.
     */
    public static final int PARSE_TYPE_ARTICLE_DETAIL = 0x02;
    public static final int PARSE_TYPE_ARTICLE = 0x01;
    // Article import
    public static final String XML_ARTICLE_ROOT = "article";
    public static final String XML_ARTICLE_MROOT = "articles";
    public static final String XML_LINKS_ROOT = "links";
    public static final String XML_ITEMS_ROOT = "items";
    public static final String XML_ITEM_ROOT = "item";
    /**
     * Spelled in snake_case, unlike the camelCase keys elsewhere, and string comparison with
     * equals is case-sensitive.
     */
    public static final String XML_ARTICLE_MAX_PAGES = "max_num_pages";

    // Categories
    public static final String XML_USING_CAT_TAB = "UsingCategoriesTab";
    public static final String XML_CATS_ROOT = "categories";
    public static final String XML_CAT_ROOT = "category";
    public static final String XML_CAT_SELECTED = "categorySelected";
    public static final String XML_CAT_ID = "categoryID";
    /**
     * XML_ACAT_ID is the short "cid", separate from XML_CAT_ID's "categoryID".
     */
    public static final String XML_ACAT_ID = "cid";
    public static final String XML_CAT_NAME = "categoryName";
    public static final String XML_CAT_PARENT = "categoryParent";
    public static final String XML_CAT_DESC = "categoryDescription";
    // Comments
    public static final String XML_COMMENTS_ROOT = "comments";
    public static final String XML_COMMENT_ROOT = "comment";
    public static final String XML_COMMENT_BODY = "commentContent";
    public static final String XML_COMMENT_AUTHOR = "commentAuthor";
    public static final String XML_COMMENT_DATE = "commentDate";
    /**
     * XML_COMMENT_COUNT and XML_ARTICLE_COMMENTS_COUNT below both hold "commentCount".
     */
    public static final String XML_COMMENT_COUNT = "commentCount";
    public static final String XML_COMMENT_ID = "commentID";

    /**
     * The UsingXxxTab keys start with a capital letter, as does UsingCategoriesTab above.
     */
    public static final String XML_USING_FAVORITE_TAB = "UsingFavoritesTab";
    public static final String XML_USING_SEARCH_TAB = "UsingSearchTab";
    public static final String XML_GA_ID = "googleAnalyticsID";
    /**
     * XML_ADDMOB_ID and XML_USE_ADDMOB are key names, while AD_MOB_PUBLISHER_ID above is a value.
     */
    public static final String XML_ADDMOB_ID = "adMobID";
    public static final String XML_USE_ADDMOB = "useAdMob";
    public static final String XML_USING_LATEST_TAB = "UsingLatestTab";
    public static final String XML_USING_LINKS_TAB = "UsingLinksTab";
    public static final String XML_ARTICLE_TITLE = "title";
    public static final String XML_ARTICLE_DESC = "description";
    public static final String XML_ARTICLE_DATE = "pubDate";
    public static final String XML_ARTICLE_GUID = "guid";
    public static final String XML_ARTICLE_WEB_LINK = "webLink";
    public static final String XML_ARTICLE_BIG_IMG = "bigImage";
    public static final String XML_ARTICLE_FEATURE_IMAGE = "featureImage";
    public static final String XML_ARTICLE_COMMENTS_COUNT = "commentCount";
    /**
     * This is the bare element name, while XML_GALLERY_IMAGES_ROOT below is an XPath expression
     * selecting every image child of any galleryimages element in the document.
     */
    public static final String XML_ARTICLE_GALLARY_IMGS = "galleryimages";
    public static final String XML_GALLERY_IMAGES_ROOT = "//galleryimages/image";
    // Link tags
    public static final String XML_LINK_TARGET = "target";
    // Theme Version
    public static final String XML_THEME_VERSION = "version";
}
