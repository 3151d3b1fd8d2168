/*
 * Shows one selected sub-menu entry as HTML in the inherited web view, taking the entry from the
 * saved Bundle or from the GlobalVariables singleton. On a fresh start it requests the detail from
 * the server, and MenuDetailRequestHandler parses the reply into mSelectedMenu. setDataIntoTags
 * then builds HTML fragments into the tag fields, and updateTemplateAndLoadIntoWebView fills them
 * into a template, writes the result to a cache file and loads that file. A preview image that is
 * not yet on disk is downloaded separately, and ImageHandler swaps it in. Favorite state lives in
 * isFavorite and fromFavorite and is persisted through FileLoader's favorites list.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.ProductItem;
import com.belvinor.parse.ShareData;
import com.belvinor.parse.SubMenu;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.ShareUtils;
import com.facebook.Session;

import java.util.ArrayList;

// This loads and displays the Menu detail information

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class MenuDetailActivity extends BaseWebViewActivity {

	/**
	 * Class tag
	 */
	private final String LOGID = MenuDetailActivity.class.getSimpleName();
	
	/**
	 * Member variables
	 */
	private SubMenu mSelectedMenu;  
	// Each tag field holds an HTML fragment for one template slot and starts empty, so a skipped
	// section fills its slot with nothing. setDataIntoTags resets only price, special price, phone
	// and address on each rebuild; title, description and image are overwritten only when their
	// source value is non-empty.
	private String mTitleTag       = "";
	private String mDescTag        = "";
	private String mPriceTag       = "";
	private String mSpecialPriceTag= "";
	private String mPhoneTag       = "";
	private String mAddressTag     = "";
	private String mImageTag       = "";	
	// Local path of the preview image once it is found on disk or downloaded; it stays empty
	// otherwise. It is used for the img src and as the mail attachment fallback.
	private String mOriginalImgPath= "";
	// fromFavorite comes from the "is_favorite" extra and never changes afterwards. isFavorite
	// reflects whether the menu ID is in the saved favorites and is flipped by addToFavorites and
	// removeFromFavorites; the button counts as active if either is true.
	private boolean fromFavorite   = false;
	private boolean isFavorite     = false;
	// Set by onRestorePreviousState; onCreate uses it to choose between rendering saved data and
	// fetching from the server.
	private boolean isRestoringPreviousState = false;
	// Filled from the "tab_type" extra and compared case-insensitively with "Menu", "Directory"
	// and "Favorite". Several methods call methods on it, so the starting intent is expected to
	// carry this extra.
	private String mTabType = "";
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before anything reads mSelectedMenu, because this call is what assigns it.
		onRestorePreviousState(savedInstanceState);	
		
		showLoadingView(true);	
		mTabType = getIntent().getStringExtra("tab_type"); 	
		
		fromFavorite = getIntent().getBooleanExtra("is_favorite", false);
		// Looked up against the saved favorites by menu ID on every creation, so a re-created
		// screen shows the current favorite state.
		isFavorite = FileLoader.isMenuInFavorites(mSelectedMenu.getMenuID());	

		// A restored SubMenu already holds the parsed detail, so the page is rebuilt locally with
		// no request. On the fetch path the loading view stays visible until
		// MenuDetailRequestHandler hides it.
		if (isRestoringPreviousState) {
			applyThemeToViews();
			setDataIntoTags();
			updateTemplateAndLoadIntoWebView();
			showLoadingView(false);
		} else {
			requestToGetMenuDetailForRestaurantID();	
		}
	}	
	
	
	// Called from onResume, so the buttons are refreshed every time the screen returns to the
	// foreground. The cart button is considered only for the Menu and Favorite tabs, and its
	// visibility follows isUsingCart.
	private void setHeaderButtons() {
		getToolbar().showDefaultImage(this);
		showHeaderShareButton(false);
		if (fromFavorite || isFavorite) {
			showActiveFavoriteButton(true);
		} else {
			showFavoriteButton(true);
		}
		updateFavoriteButton();
		
		if (mTabType.equalsIgnoreCase("Menu") || mTabType.equalsIgnoreCase("Favorite")) {
			showCartButton(mSelectedMenu.isUsingCart());
		}		
	}	
	

    // With a non-null Bundle, this reads back the keys written by onSaveInstanceState and pushes
    // the menu, restaurant ID and theme into GlobalVariables.
    // requestToGetMenuDetailForRestaurantID and onShareClick read the restaurant ID from there. It
    // then asks the parse handler to reapply the theme.
    private void onRestorePreviousState(final Bundle inState) {
		ALCUtils.debugLog(LOGID, "onRestorePreviousState()");
		if (inState != null) {
			ALCUtils.debugLog(LOGID, "Restoring from savedState");
			isRestoringPreviousState = true;
			mSelectedMenu = (SubMenu) inState.getParcelable("selectedMenu");
			GlobalVariables.getInstance().setSelectedSubMenu(mSelectedMenu); 
			GlobalVariables.getInstance().setRestaurantId(inState.getString("restaurantId"));
			GlobalVariables.getInstance().setThemeInfo((ThemeInfo)inState.getParcelable("themeInfo"));
			getJSONResponseParseHandler().updateThemeInfo();
		} else {			
			ALCUtils.debugLog(LOGID, "Getting from GlobalVariable");
			mSelectedMenu = GlobalVariables.getInstance().getSelectedSubMenu();
	        isRestoringPreviousState = false;
		}
    }
	
    
	@Override
    public void onSaveInstanceState(Bundle outState) {
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
		// Save the current data; will restore at onCreate.
        outState.putParcelable("selectedMenu", mSelectedMenu);
        // Keys must stay identical to the ones read in onRestorePreviousState.
        outState.putParcelable("themeInfo", GlobalVariables.getInstance().getThemeInfo());
        outState.putString("restaurantId", GlobalVariables.getInstance().getRestaurantId());
        super.onSaveInstanceState(outState);
    }

	
	/**
	 * Prepares the HTML tags of the selected menu to render in webview
	 */
	private void setDataIntoTags() {
		// Every fragment is a String.format over an HTML snippet, with colors taken from
		// ALCSettings through getColorString. Field values are inserted as they are.
		ALCUtils.debugLog(LOGID, "setDataIntoTags()");
		mPriceTag        = "";
		mSpecialPriceTag = "";
		mPhoneTag        = "";
		mAddressTag      = "";
		// Prepare title tag to render in webview
		if (!TextUtils.isEmpty(mSelectedMenu.getTitle())) {
			mTitleTag = String.format("<div style='text-align:center; font-family:titlefont; color:%s; font-size:23px;'>%s</div><br>", 
					ALCUtils.getColorString(ALCSettings.TITLE_FONT_COLOR), 
					mSelectedMenu.getTitle());
		}

		// Prepare description tag to render in webview
		if (!TextUtils.isEmpty(mSelectedMenu.getDescription())) {		
			// replaces for some special characters
			String descText = mSelectedMenu.getDescription().replace("\n", "<br>");
			// Newlines become <br> so line breaks survive as HTML. Each "/#" has its '#'
			// percent-encoded, so "x.com/#a" becomes "x.com/%23a".
			descText        = descText.replace("/#", "/%23");
			mDescTag = String.format("<div style='font-family:bodyfont; color:%s; font-size:14px; line-height:18px;'>%s<br><br><br></div>", 
					ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR), 
					descText);
		}

		// Prepare directory tab related contents
		if (mTabType.equalsIgnoreCase("Directory") || isFavorite) {
			// An address is shown only when latitude and longitude are both numbers, latitude is
			// not exactly 0.0 and the address text is non-empty; a longitude of 0.0 is still
			// accepted. For example, latitude 0.0 hides an address that has text.
			if (((!Double.isNaN(mSelectedMenu.getLatitude())) && (!Double.isNaN(mSelectedMenu.getLongitude()))
					&& (Double.compare(mSelectedMenu.getLatitude(), 0.0) != 0)) && (!TextUtils.isEmpty(mSelectedMenu.getAddress()))) {
				mAddressTag = String.format("<div style='text-align:center; font-family:bodyfont; color:%s; font-weight:bold; font-size:17px;'>%s</div>", 
						ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR), 
						mSelectedMenu.getAddress());
			}
	
			if (!TextUtils.isEmpty(mSelectedMenu.getPhone()))  {
				mPhoneTag = String.format("<div style='text-align:center; font-family:bodyfont; color:%s; font-weight:bold; font-size:15px;'>%s</div>", 
						ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR), 
						mSelectedMenu.getPhone());
			}
		}

		// Price contents
		if ((!TextUtils.isEmpty(mSelectedMenu.getSpecialPrice())) && (!mSelectedMenu.getSpecialPrice().equalsIgnoreCase("0"))) {
			// A special price counts only when it is non-empty and not the string "0". When it
			// counts, it is shown as "NOW <special>" and the regular price gets the line-through
			// style. The check is a string comparison, so "0.00" still counts as a special price.
			mSpecialPriceTag = String.format("<div style='text-align:center; font-family:titlefont; color:%s; font-weight:bold; font-size:17px;'>NOW %s</div><br>", 
					ALCUtils.getColorString(ALCSettings.MENU_CATEGORY_BG_COLOR), 
					mSelectedMenu.getSpecialPrice());
			mPriceTag = String.format("<div style='text-align:center; font-family:bodyfont; color:%s; font-style:italic; text-decoration: line-through; font-size:14px;'>%s</div>", 
					ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR), 
					mSelectedMenu.getPrice());
		} else if ((!TextUtils.isEmpty(mSelectedMenu.getPrice())) && (!mSelectedMenu.getPrice().equalsIgnoreCase("0"))) {
			// With no special price, the regular price is shown in bold title style, unless it is
			// empty or "0".
			mPriceTag = String.format("<div style='text-align:center; font-family:titlefont; color:%s; font-weight:bold; font-size:17px;'>%s</div>", 
					ALCUtils.getColorString(ALCSettings.MENU_CATEGORY_BG_COLOR), 
					mSelectedMenu.getPrice());
		}

		// Prepare preview image with background / youtube video url to render in webview
		if (!TextUtils.isEmpty(mSelectedMenu.getMediaURL())) {
			// Display Youtube video thumbnail in webview
			if (ALCUtils.checkConnection(this)) {
				// A media URL takes priority over the image. When online, the cell uses the
				// original image URL as its background and wraps a play overlay in a link to the
				// media URL; "%%" yields a literal '%' after formatting. When offline, the bundled
				// error image is used instead.
				mImageTag = String.format("<tr><td align='center' width='100%%' height='250px' id ='img01' style=\"text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size: 100%% 100%%\"><a href='%s'><img src='file:///android_res/drawable/youtube_play_overlay_btn.png' style='height:auto; width:30%%;'></a></td></tr>",
						mSelectedMenu.getOriginalImageURL(), 
						mSelectedMenu.getMediaURL());				
			} else {
				mImageTag = String.format("<tr><td align='center' width='100%%' class='video-thumb'><img id ='img01' width='100%%' border='0' alt='Client Logo' title='' src='%s'/></td></tr>",
						"file:///android_res/raw/loading_error.png");		
			}
			
		} else if (!TextUtils.isEmpty(mSelectedMenu.getOriginalImageURL())) { 
			// The preview file name combines the menu ID and the image date with spaces turned
			// into underscores; ID "12" and date "v 3" give "menu12_preview_v_3.png". A changed
			// image date therefore yields a different file name.
			String previewImage = String.format("menu%s_preview_%s.png", 
					mSelectedMenu.getMenuID(), mSelectedMenu.getImageDate().replace(' ', '_')); 
			// If preview image is already downloaded, display preview image in webview
			if (ImageLoader.getInstance().isFileExits(previewImage)) {
				mOriginalImgPath = ImageLoader.getInstance().getBitmapLoacation("", previewImage);
				mImageTag = String.format("<tr><td align='center' width='100%%' class='video-thumb'><img id ='img01' width='100%%' border='0' alt='Client Logo' title='' src='%s'/></td></tr>",
						getCompletePath(mOriginalImgPath));
			} else {
				// Download preview image
				if (ALCUtils.checkConnection(this)) {				
					// The loading image holds the slot while the download runs; ImageHandler later
					// replaces it through changeDetailImage. Every image variant uses the element
					// id 'img01'.
					mImageTag = String.format("<tr><td align='center' width='100%%' class='video-thumb'><img id ='img01' width='100%%' border='0' alt='Client Logo' title='' src='%s'/></td></tr>",
							getCompletePath(ALCSettings.LOADING_DETAIL_IMAGE));
					requestMenuOriginalImage(mSelectedMenu.getOriginalImageURL(), previewImage);
				} else {
					mImageTag = String.format("<tr><td align='center' width='100%%' class='video-thumb'><img id ='img01' width='100%%' border='0' alt='Client Logo' title='' src='%s'/></td></tr>",
							"file:///android_res/raw/loading_error.png");	
				}
			}
		}

		// if parent tab type is Directory or parent tab type is favorites and menu type is Directory, prepare directory footer options
		if (mTabType.equalsIgnoreCase("Directory") || (mTabType.equalsIgnoreCase("Favorite") && mSelectedMenu.getSubMenuType().equalsIgnoreCase("Directory"))) {
			// if latitude and longitude are valid numbers, enable Location button
			boolean isLocation = false;
			// Same coordinate rule as the address check, minus the address text. Directory entries
			// get Location and Phone footer buttons, while Menu entries get a footer whose buy
			// option follows isInStock.
			if (((!Double.isNaN(mSelectedMenu.getLatitude())) && (!Double.isNaN(mSelectedMenu.getLongitude())) && (Double.compare(mSelectedMenu.getLatitude(), 0.0) != 0))) {
				isLocation = true; 
			}
			// if phone number is valid, enable Phone button
			showDirectoryFooterButtons(isLocation, TextUtils.isEmpty(mSelectedMenu.getPhone()) ? false : true);
		} else if (mTabType.equalsIgnoreCase("Menu") || (mTabType.equalsIgnoreCase("Favorite") && mSelectedMenu.getSubMenuType().equalsIgnoreCase("Menu"))) {
			// if parent tab type is Menu or parent tab type is Favorites and menu type is Menu, prepare menu footer options
			showMenuFooterButtons(mSelectedMenu.isInStock());
		}
	}

	
	/**
	 * Method to prepare html string for rendering in webview
	 */
	private void updateTemplateAndLoadIntoWebView() {
		// The template is a format string that receives ten values in a fixed order: the title and
		// description font file names, the background color, then the image, title, address,
		// phone, price, special price and description fragments. Any exception is caught, and the
		// web view then keeps whatever it showed before.
		ALCUtils.debugLog(LOGID, "updateTemplateAndLoadIntoWebView()");
		try {
			String finalStr = String.format(getTemplate("menu_detail_template"), 
					ALCSettings.TITLE_FONT_FILE_NAME,
					ALCSettings.DESCRIPTION_FONT_FILE_NAME, 
					ALCUtils.getColorString(ALCSettings.BG_COLOR),
					mImageTag, 
					mTitleTag, 
					mAddressTag,
					mPhoneTag,
					mPriceTag,
					mSpecialPriceTag,
					mDescTag);
			// The page is loaded from a file path; onDestroy deletes this same file.
			FileLoader.cacheJSONResponseAsFile(finalStr, ALCSettings.MENU_TEMP_HTML);   
			getWebView().loadUrl(FileLoader.getFilePath(ALCSettings.MENU_TEMP_HTML)); 
		} catch (Exception e) {
		}
	}	

	
	/**
	 * Sends request to server in order to get Menu detail information for selected 
	 * restaurant id
	 */
	private void requestToGetMenuDetailForRestaurantID() {
		ALCUtils.debugLog(LOGID, "--- requestToGetMenuDetailForRestaurantID() ---");
		// The handler is set on the shared connection before the request, so the reply reaches
		// MenuDetailRequestHandler; onRefresh reuses this path. The query carries the restaurant
		// ID from GlobalVariables, the menu ID and the type from getAPIType.
		getHttpConnection().setHandler(new MenuDetailRequestHandler());
		getHttpConnection().get(String.format("%sv2/menu_detail.php?rid=%s&mid=%s&type=%s&api_ver=4", 
						ALCSettings.API_SERVER_URL, 
						GlobalVariables.getInstance().getRestaurantId(), 
						mSelectedMenu.getMenuID(), 
						getAPIType()));					
	}	

	
	/**
	 * Sends request to download preview image from server
	 * @param imageURL url of the image to download
	 * @param fileName name under which the image is stored
	 */
	private void requestMenuOriginalImage(final String imageURL, final String fileName) {
		ALCUtils.debugLog(LOGID, "requestMenuOriginalImage()");
		// A separate HttpConnection is used, so this download does not replace the handler on the
		// shared connection used for the detail request. It is given ImageLoader and the preview
		// file name that setDataIntoTags checks with isFileExits.
		final HttpConnection httpConnection = new HttpConnection(this);
		httpConnection.setHandler(new ImageHandler());
		httpConnection.bitmap(imageURL, ImageLoader.getInstance(), fileName);
	}

	
	/**
	 * @return APIType according to tab type
	 */
	private String getAPIType() {
		// The result defaults to "menu", which covers unknown tabs, a null sub-menu type and
		// unrecognised types. For the Favorite tab the stored sub-menu type decides; for example,
		// a type of "Directory" gives "directory".
		String apiType = "menu";
		if (mTabType.equalsIgnoreCase("Directory")) {
			apiType = "directory";
		} else if (mTabType.equalsIgnoreCase("Menu")) {
			apiType = "menu";
		} else if (mTabType.equalsIgnoreCase("Favorite")) {
			if (mSelectedMenu.getSubMenuType() == null) {
				apiType = "menu";
			} else {
				if (mSelectedMenu.getSubMenuType().equalsIgnoreCase("Menu")) {
					apiType = "menu";
				} else if (mSelectedMenu.getSubMenuType().equalsIgnoreCase("Directory")) {
					apiType = "directory";
				}
			}	
		}
		return apiType;
	}	
	
	
	// ******************* Handlers *******************
	// ************************************************
	
	/**
	 * Handler class to receive multi-tier menu detail request response
	 */
	private class MenuDetailRequestHandler extends Handler {
		@Override
		public void handleMessage(final Message message) {
			// On error or no network, the page is still built from the data mSelectedMenu already
			// holds, and a toast follows. Every case that renders also ends the pull-to-refresh
			// state and hides the loading view.
			switch (message.what) {
			case HttpConnection.DID_ERROR:
				setDataIntoTags();
				updateTemplateAndLoadIntoWebView();
				onPullToRefreshComplete();
				showLoadingView(false);
				showToastMessage(AlertUtils.SERVER_ERROR);			
				break;
			case HttpConnection.DID_SUCCEED:
				// request succeeded
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Menu detail:---\n" + serverResponse + "\n---End---");
				// parseMenuDetail fills mSelectedMenu in place. The page is rebuilt only if
				// isValidParse reports success; otherwise the loading view is hidden and the
				// previous content stays.
				getJSONResponseParseHandler().parseMenuDetail(serverResponse, mSelectedMenu); 
				if ((mSelectedMenu != null) && (mSelectedMenu.isValidParse())) {
					setDataIntoTags();
					updateTemplateAndLoadIntoWebView();
				} else {
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
				}
				showLoadingView(false);
				onPullToRefreshComplete();
				break;
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				setDataIntoTags();
				updateTemplateAndLoadIntoWebView();
				onPullToRefreshComplete();
				showLoadingView(false);
				showToastMessage(AlertUtils.NO_NETWORK);			
				break;
			default:
				break;
			}
		}
	}

	
	/**
	 * Handler class to receive preview image download request response
	 */
	private class ImageHandler extends Handler {
		@Override
		public void handleMessage(final Message message) {
			// The message obj carries the stored path. Errors, missing connectivity and an empty
			// path all lead to the bundled error image.
			switch (message.what) {
			case HttpConnection.DID_ERROR:
				ALCUtils.debugLog(LOGID, "iHandler - NO_NETWORK_CONNECTIVITY");
				changeDetailImage("file:///android_res/raw/loading_error.png");
				break;
			case HttpConnection.DID_SUCCEED:
				// download succeeded; obj holds the stored image path
				String imagePath = (String) message.obj;
				// The path is stored before the length check. An empty result therefore leaves
				// mOriginalImgPath empty, and getMailAttachmentFilePath then attaches nothing in
				// the non-video case.
				mOriginalImgPath = imagePath;
				ALCUtils.debugLog(LOGID, "iHandler - DID_SUCCEED");
				if (imagePath.length() > 0) {
					changeDetailImage(getCompletePath(mOriginalImgPath));
				} else {
					changeDetailImage("file:///android_res/raw/loading_error.png");
				}
				break;
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				ALCUtils.debugLog(LOGID, "iHandler - NO_NETWORK_CONNECTIVITY");
				changeDetailImage("file:///android_res/raw/loading_error.png");
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBuyNowClick() {
		// Opens ProductOptionsActivity in view mode with a ProductItem holding the menu ID and
		// title. onActivityResult then updates the cart badge on RESULT_OK.
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedMenu.getTitle(), "Add to Cart");
		ProductItem mProductItem = new ProductItem();
		mProductItem.setProductId(mSelectedMenu.getMenuID());
		mProductItem.setProductName(mSelectedMenu.getTitle());
		Intent productOptionsIntent = new Intent(this, ProductOptionsActivity.class);
		productOptionsIntent.putExtra(ProductOptionsActivity.KEY_TYPE, ProductOptionsActivity.TYPE_VIEW);
		productOptionsIntent.putExtra("productItem", mProductItem);
		this.startActivityForResult(productOptionsIntent, ProductOptionsActivity.PRODUCT_OPTION_REQUEST_CODE);
	}
	
	@Override
	public void onLocationClick() {
		// Passes the title, address and both coordinates to the map screen; the footer offers this
		// only after the coordinate check in setDataIntoTags passes.
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedMenu.getTitle(), "Map");
		Intent mLinksLocationIntent = new Intent(this, BasicMapActivity.class);
		mLinksLocationIntent.putExtra("type", "Directory");
		mLinksLocationIntent.putExtra("title", mSelectedMenu.getTitle());
		mLinksLocationIntent.putExtra("address", mSelectedMenu.getAddress());
		mLinksLocationIntent.putExtra("latitude", mSelectedMenu.getLatitude());
		mLinksLocationIntent.putExtra("longitude", mSelectedMenu.getLongitude());
		startActivity(mLinksLocationIntent);
	}	
	
	@Override
	protected void onCartClick() {
		// Records the intent that started this screen in GlobalVariables before opening the
		// shopping bag.
		GlobalVariables.getInstance().setShoppingCartInitiatedIntent(getIntent());
		Intent shoppingBagIntent = new Intent(this, ShoppingBagActivity.class);
		startActivity(shoppingBagIntent);
	}	

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		super.onRefresh(refreshView);
		// Fetches the detail again; MenuDetailRequestHandler ends the refresh through
		// onPullToRefreshComplete.
		requestToGetMenuDetailForRestaurantID();
	}

	
	@Override
	protected void onCallClick() {
		String phoneNo = mSelectedMenu.getPhone();
		// Unlike the other events, this one is tracked with the phone number as its label instead
		// of the title.
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), phoneNo, "Call");
		ShareUtils shareUtils = new ShareUtils(this);
		shareUtils.openPhoneDialer(phoneNo);
	}
	
	
	@Override
	protected void onShareClick() {
		super.onShareClick();
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedMenu.getTitle(), "Share");
		ShareData mShareData = new ShareData();
		String mailBody = "";
		String shareLink;

		// prepare share link
		if (mSelectedMenu.getShareURL().length() != 0) {
			shareLink  =  mSelectedMenu.getShareURL();
		} else {
			shareLink  =  String.format(ALCSettings.MENU_SHARE_URL, 
					ALCSettings.SHARE_SERVER_URL,
					mSelectedMenu.getMenuID(),
					GlobalVariables.getInstance().getRestaurantId());
		}

		// prepare E-Mail content
		StringBuilder mailBodyBuilder    = new StringBuilder();
		// mailBody is still empty at this point, so the builder starts with no content.
		mailBodyBuilder.append(mailBody);

		mailBodyBuilder.append(String.format("<br><font font-size='12px'>%s</font><br><br>%s<br><br>%s<br><br>", 
				mSelectedMenu.getTitle(), 
				shareLink, 
				mSelectedMenu.getDescription()));		
		// Uses the same special-price rule as setDataIntoTags: a strike-through regular price
		// followed by "NOW <special>". Otherwise only the price is added, even when it is empty or
		// "0".
		if ((!TextUtils.isEmpty(mSelectedMenu.getSpecialPrice())) && (!mSelectedMenu.getSpecialPrice().equalsIgnoreCase("0"))) { 
			mailBodyBuilder.append(String.format("<strike>%s</strike> <font color='red'>NOW %s</font><br>", 
					mSelectedMenu.getPrice(), 
					mSelectedMenu.getSpecialPrice()));
		} else {
			mailBodyBuilder.append(mSelectedMenu.getPrice() + "<br>");
		}
		mailBody = mailBodyBuilder.toString();
		
		mShareData.setTitle(mSelectedMenu.getTitle());
		// The shared description uses the synopsis, not the full description used in the mail
		// body. The SMS body contains only the link.
		mShareData.setDescription(mSelectedMenu.getSynopsis());
		mShareData.setLink(shareLink);
		mShareData.setMailBody(mailBody);
		mShareData.setMailSubject(mSelectedMenu.getTitle());
		mShareData.setMailTo("");
		mShareData.setMailAttachment(getMailAttachmentFilePath());
		mShareData.setImageURL(mSelectedMenu.getOriginalImageURL());	
		mShareData.setFbImageURL("");
		
		mShareData.setFbShareType(ShareUtils.ShareType.LINK);
		mShareData.setSmsBody("" + shareLink);
		ShareUtils mShareUtils = new ShareUtils(this, mShareData);
		mShareUtils.showShareOptionView(this, ShareUtils.OptionMenuType.COMMON);
	}
	

	@Override
	protected void onFavoriteClick() {
		ALCUtils.debugLog(LOGID, "onFavoriteClick()");
		// Toggles between removing and adding. removeFromFavorites and addToFavorites each check
		// isFavorite themselves, so a click whose flag does not match does nothing beyond tracking
		// and refreshing the button.
		if (fromFavorite || isFavorite) {
			GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedMenu.getTitle(), "UnFavorite");
			removeFromFavorites();
		} else {
			GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedMenu.getTitle(), "Favorite");
			addToFavorites();
		}		
		updateFavoriteButton();
	}	


	/**
	 * Updates favorite button
	 */
	private void updateFavoriteButton() {
		ALCUtils.debugLog(LOGID, "updateFavoriteButton()");
		if (fromFavorite || isFavorite) {
			getFavoriteButton().setIconTintColor(ALCSettings.HEADER_COLOR);
		} else {
			// The inactive state uses the header color adjusted by invertColorBrightness with
			// factor 0.5.
			getFavoriteButton().setIconTintColor(ALCUtils.invertColorBrightness(ALCSettings.HEADER_COLOR, 0.5f));
		}
	}


	/**
	 * Gets file path to add as attachment in mail share
	 * @return path of the attachment file, or an empty string if there is none
	 */
	private String getMailAttachmentFilePath() {
		String attachment = "";
		
		// For a video, the attachment is the thumbnail built from the menu ID and the raw image
		// date; unlike the preview name, spaces are not replaced. If moveFileToSDCard returns an
		// empty path, mOriginalImgPath is used instead. With no media and no preview path, the
		// result is an empty string.
		if (mSelectedMenu.getMediaURL().length() > 0) { // video URL exists, attach its thumbnail
			String thumbImage = String.format("menu%s_thumbnail_%s.png", 
					mSelectedMenu.getMenuID(), mSelectedMenu.getImageDate()); 
			String sdfilePath = ImageLoader.getInstance()
					.moveFileToSDCard(ImageLoader.getInstance().getBitmapLoacation("", thumbImage));
			
			if (sdfilePath.length() > 0) {
				attachment = sdfilePath;
			} else {
				attachment = mOriginalImgPath;
			}
		} else if (mOriginalImgPath.length() != 0) {
			String sdfilePath = ImageLoader.getInstance().moveFileToSDCard(mOriginalImgPath);
			
			if (sdfilePath.length() > 0) {
				attachment = sdfilePath;
			} else {
				attachment = mOriginalImgPath;
			}
		}		
		
		return attachment;		
	}

	
	/**
	 * Adds selected menu to favorites
	 */
	private void addToFavorites() {		
		ALCUtils.debugLog(LOGID, "addToFavorites()");
		// The isFavorite guard prevents adding the same entry twice. The sub-menu type is set from
		// the "tab_type" extra, so getAPIType and the footer choice work when the entry is later
		// opened from the Favorites tab. The whole list is saved back.
		if (!isFavorite) {
			doAddToFavoriteAnimation(getAPIType());
			ArrayList<MultiTierMenu> subMenuList = FileLoader.getFavorites();
			mSelectedMenu.setSubMenuType(getIntent().getStringExtra("tab_type"));
			subMenuList.add(mSelectedMenu);
			FileLoader.saveToFavorites(subMenuList);
			isFavorite = true;
		}
	}		


	/**
	 *  Removes selected menu from Favorites 
	 */
	private void removeFromFavorites() {
		ALCUtils.debugLog(LOGID, "removeFromFavorites()");
		if (isFavorite) {
			ArrayList<MultiTierMenu> subMenuList = FileLoader.getFavorites();
			ALCUtils.debugLog(LOGID, "Size: " + subMenuList.size());
			// Removes the first entry whose menu ID matches, ignoring case, and stops right away,
			// so the index shift caused by remove never affects the loop. The cast assumes the
			// favorites entries are SubMenu objects.
			for (int i = 0; i < subMenuList.size(); i++) {
				if (((SubMenu)subMenuList.get(i)).getMenuID().equalsIgnoreCase(mSelectedMenu.getMenuID())) {
					subMenuList.remove(i);
					break;
				}
			}
			FileLoader.saveToFavorites(subMenuList);
			isFavorite = false;
			// When the screen was opened from the favorites list, it closes after removal.
			if (fromFavorite) {
				onBackPressed();		
			}
		}
	}		

	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the active Facebook Session, if one exists, before checking the
		// product-option request code.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
		if (requestCode == ProductOptionsActivity.PRODUCT_OPTION_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				updateCartBadge(true);
			}
		}
	}	
	
	
	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		// Header buttons and the page-view event are refreshed on every resume, including a return
		// from the map, dialer or cart screens.
		setHeaderButtons();
		GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), mSelectedMenu.getTitle());
	}

	
	@Override
	public void onStop() {
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()");
	}	

	
	@Override
	public void onPause() {		
		super.onPause();
		// Sets this static flag on every pause, which includes opening the child screens started
		// here.
		GlobalVariables.isComingFromDetailViewFragment = true;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
		// Clears the files ImageLoader placed on the SD card and deletes the temporary HTML
		// written by updateTemplateAndLoadIntoWebView.
		ImageLoader.getInstance().clearSDCardFiles();
		FileLoader.deleteCacheJSONFile(ALCSettings.MENU_TEMP_HTML);
	}
	
}
