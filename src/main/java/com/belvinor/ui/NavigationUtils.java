/*
 * Static helpers that connect a Tab to what the UI needs for it: an icon file name, an image URL
 * chosen by screen size, an activity class picked from the tab's type string, and a lookup of a
 * tab in the global theme info by type and index. The class also holds shared string keys and the
 * default tab index.
 */
package com.belvinor.ui;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.util.ALCUtils;
import com.belrinix.membership.ui.MembershipActivity;

public class NavigationUtils {
	
	public static final String TAB_NAME			= "tab_name";
	public static final String TAB_TYPE 		= "tab_type";
	public static final String MODULE_TYPE 		= "module_type";
	
	/**
	 * In getRequiredTab this value acts as a wildcard: asking for index 1 matches a tab of the
	 * right type whatever its own index.
	 */
	public static final int DEFAULT_TAB_INDEX = 1;
	
	public static String getTabIconName(Tab mTab) {
		return String.format("%s_tab_%s.png", mTab.getType(), mTab.getImageDate());
	}

	/**
	 * Returns "" when no usable URL exists. Large screens prefer the 2x URL and fall back to the
	 * 1x one; other screens use only the 1x URL. For example, a large screen with an empty 2x URL
	 * and a 1x URL "u" gets "u".
	 */
	public static String getTabImageURL(Tab tabObj) {
		String tabImageURL = "";
		if(ALCUtils.isLargeScreen()) {
			if(tabObj.getImgUrl2x() != null && tabObj.getImgUrl2x().length() != 0) {
				tabImageURL = tabObj.getImgUrl2x();
			} else if(tabObj.getImgUrl() != null && tabObj.getImgUrl().length() != 0){
				tabImageURL = tabObj.getImgUrl();
			}
		} else {
			if(tabObj.getImgUrl() != null && tabObj.getImgUrl().length() != 0){
				tabImageURL = tabObj.getImgUrl();
			}
		}
		return tabImageURL;
	}
	
	/**
	 * The first matching test wins, so order matters. Most tests are case-insensitive equality, so
	 * "rss" maps to RSSActivity. "Mobile Website", "e_commerce" and "members" are case-sensitive
	 * substring tests, so "Mobile Website Pro" maps to MobileWebpageActivity. Any unmatched type
	 * falls back to EventActivity.
	 */
	public static Class<?> getRequiredActivity(final Tab mTab) {
		
		return  (mTab.getType().equalsIgnoreCase("Event")) ?  EventActivity.class :
			
					 (mTab.getType().equalsIgnoreCase("Notification")) ?  NotificationHistoryActivity.class :
						
						 (mTab.getType().equalsIgnoreCase("Links")) ?  LinksActivity.class :
							
							 (mTab.getType().equalsIgnoreCase("About us")) ?  AboutUsActivity.class :
				    	    		
				    	    		 (mTab.getType().equalsIgnoreCase("QR Scanner")) ?  QRScannerActivity.class :

				    	    			 (mTab.getType().equalsIgnoreCase("Order History")) ?  OrderHistoryActivity.class :

				    	    				 (mTab.getType().equalsIgnoreCase("Location")) ?  LocationActivity.class :

				    	    					 (mTab.getType().equalsIgnoreCase("Gallery")) ?  ImageGalleryActivity.class :
				    	    					 
				    	    						 (mTab.getType().equalsIgnoreCase("Guest Book")) ?  GuestbookActivity.class :

				    	    							 (mTab.getType().equalsIgnoreCase("Coupon")) ?  CouponsActivity.class :

				    	    								 (mTab.getType().equalsIgnoreCase("Banners")) ?  BannersActivity.class :

				    	    									 (mTab.getType().equalsIgnoreCase("Menu") || mTab.getType().equalsIgnoreCase("Directory")) ?  MenuActivity.class :

				    	    										 (mTab.getType().equalsIgnoreCase("RSS")) ?  RSSActivity.class :
				    	    										 
				    	    											 (mTab.getType().equalsIgnoreCase("Wordpress")) ?  WPArticlesActivity.class :

				    	    												 (mTab.getType().equalsIgnoreCase("Favorite")) ?  FavoriteActivity.class :

				    	    													 (mTab.getType().contains("Mobile Website")) ?  MobileWebpageActivity.class :
				    	    														 
				    	    														 (mTab.getType().equalsIgnoreCase("Stamp")) ?  StampsActivity.class :

				    	    														 (mTab.getType().equalsIgnoreCase("More")) ?  MoreActivity.class :
				    	    														 
				    	    														(mTab.getType().contains("e_commerce")) ?  EcommerceMenuActivity.class :
				    	    														 
				    	    														(mTab.getType().contains("members")) ? MembershipActivity.class
				    	    														: 
				    	    														
				    	    													    EventActivity.class; 
	
	}
	
	/**
	 * Scans the global tab list in order and returns the first match. Returns null if the list is
	 * null or nothing matches.
	 */
	public static Tab getRequiredTab(final String tabType, final int tabIndex) {
		ThemeInfo mThemeInfo = GlobalVariables.getInstance().getThemeInfo();
		if(mThemeInfo.getTabsList() == null) {
			return null;
		}
		for(Tab tab : mThemeInfo.getTabsList()) {
			
			// A tabIndex of 1 accepts any tab. A tabIndex of 3 accepts only a tab whose getIndex()
			// is 3.
			boolean isValidTabIndex = (tabIndex == DEFAULT_TAB_INDEX || tab.getIndex() == tabIndex) ?  true : false;
			
			if(tab.getType().equalsIgnoreCase(tabType) && isValidTabIndex) {
				return tab;
			} else if(tab.getType().contains("e_commerce")) {
				String scannedItemID  = GlobalVariables.getInstance().getScannedItemId();
				if(scannedItemID != null && tab.getModule().equalsIgnoreCase(scannedItemID) && isValidTabIndex) {
					GlobalVariables.getInstance().setScannedItemId(null);
					return tab;
				}
			}
		}
		return null;
	}
}
