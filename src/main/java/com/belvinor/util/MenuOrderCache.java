/*
 * Keeps the shopping bag and the menu order settings as indented JSON text in files reached
 * through FileLoader under FileCache keys, and reads them back with Jackson while skipping unknown
 * properties. Saving the bag also sums item quantities into the CART_COUNT preference. A
 * last-updated time in shared preferences lets clearShoppingBagIfOneDayOld swap the cached bag for
 * an empty one after 24 hours, but only once saveShoppingBagUpdatedDateTime has stored a time.
 * clearAndUpdateShoppingBag resets an in-memory bag for a new order and writes it back through the
 * same save path.
 */
package com.belvinor.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.MenuOrderSettings;
import com.belvinor.parse.ProductItem;
import com.belvinor.parse.ShoppingBag;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.StringWriter;

public class MenuOrderCache {

	/**
	 * Tag for every debug log in this class; its value is the class's simple name.
	 */
	private final String LOGID = MenuOrderCache.class.getSimpleName();

	/**
	 * Get shopping bag items from cache.
	 * 
	 * @return Cached shopping bag, a new one if nothing is cached, or null if parsing fails.
	 */
	public ShoppingBag getShoppingBagFromCache() {
		
		ALCUtils.debugLog(LOGID, "getShoppingBagFromCache()");
		
		ShoppingBag mShoppingBag = null;
		String cacheShoppingBag = FileLoader.getCacheJSONResponseFileAsString(FileCache.SHOPPING_BAG());
		ObjectMapper objectMapper = new ObjectMapper();

		// A missing or empty cache gives a fresh empty bag, and so does the text null, which is
		// what Jackson writes when asked to serialize a null object.
		if (!TextUtils.isEmpty(cacheShoppingBag) && !cacheShoppingBag.equalsIgnoreCase("null")) {
			try {
				objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				mShoppingBag = objectMapper.readValue(cacheShoppingBag, ShoppingBag.class);
			} catch (JsonParseException e) {
				// Each parse or mapping failure is only printed, and the method then returns null,
				// so callers must handle null as well as an empty bag.
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			mShoppingBag = new ShoppingBag();
		}

		return mShoppingBag;
	}

	/**
	 * Save shopping bag items to cache.
	 * 
	 * @param mShoppingBag
	 */
	public void saveShoppingBagToCache(ShoppingBag mShoppingBag) {
		
		ALCUtils.debugLog(LOGID, "saveShoppingBagToCache()");

		ObjectMapper objectMapper = new ObjectMapper();
		// Indentation only changes the file's layout; the readers parse it either way.
		objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);

		StringWriter stringWriter = new StringWriter();
		try {

			objectMapper.writeValue(stringWriter, mShoppingBag);
			// The JSON is cached before the count is worked out, so a failure in the loop below
			// leaves the new bag stored but CART_COUNT unchanged.
			FileLoader.cacheJSONResponseAsFile(stringWriter.toString(), FileCache.SHOPPING_BAG());
			
			int cartCount = 0;
			for (ProductItem pItem : mShoppingBag.getItems()) {
				// Quantities are text parsed with Integer.valueOf: items with quantities "2" and
				// "3" give 5, while a non-numeric quantity throws NumberFormatException, which the
				// last catch takes.
				cartCount += Integer.valueOf(pItem.getQuantity());
			}
			if (cartCount > 0) {
				ALCUtils.setIntPreference("CART_COUNT", cartCount);
			} else {
				// A total of zero or less is stored as -1, not 0, so an empty bag leaves
				// CART_COUNT at -1.
				ALCUtils.setIntPreference("CART_COUNT", -1);
			}
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Also catches runtime failures such as NullPointerException from a null bag or items
			// list, and NumberFormatException from a quantity.
			e.printStackTrace();
		}

	}


	/**
	 * Get Menu order settings from cache.
	 * 
	 * @return Cached settings, new settings if nothing is cached, or null if parsing fails.
	 */
	public MenuOrderSettings getMenuOrderSettingsFromCache() {
		
		ALCUtils.debugLog(LOGID, "getMenuOrderSettingsFromCache()");
		
		MenuOrderSettings menuOrderSettings = null;
		String cacheMenuOrderSettings = FileLoader.getCacheJSONResponseFileAsString(FileCache.ORDER_SETTINGS());
		ObjectMapper objectMapper = new ObjectMapper();

		// Same rule as the bag: empty text or the text null yields new settings, and a parse
		// failure yields null.
		if (!TextUtils.isEmpty(cacheMenuOrderSettings) && !cacheMenuOrderSettings.equalsIgnoreCase("null")) {
			try {
				objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				menuOrderSettings = objectMapper.readValue(cacheMenuOrderSettings, MenuOrderSettings.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			menuOrderSettings = new MenuOrderSettings();
		}

		return menuOrderSettings;
	}

	/**
	 * Save Menu order settings to cache.
	 * 
	 * @param menuOrderSettings
	 */
	public void saveMenuOrderSettingsToCache(MenuOrderSettings menuOrderSettings) {
		
		ALCUtils.debugLog(LOGID, "saveShoppingBagToCache()");

		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);

		StringWriter stringWriter = new StringWriter();
		try {

			objectMapper.writeValue(stringWriter, menuOrderSettings);
			FileLoader.cacheJSONResponseAsFile(stringWriter.toString(), FileCache.ORDER_SETTINGS());
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Save shopping bag items last updated time.
	 */
	public void saveShoppingBagUpdatedDateTime() {
		// Wall-clock time read by getShoppingBagLastUpdatedDateTime; no method in this class calls
		// this one.
		long currentTimeInMillis = System.currentTimeMillis();
		SharedPreferences.Editor mEditor = ALCUtils.getSharedPreference().edit();
		mEditor.putLong("shopping.bag.last.updated.time", currentTimeInMillis);
		mEditor.commit();
	}

	/**
	 * Get shopping bag items last updated time.
	 * 
	 * @return Millis in long.
	 */
	public long getShoppingBagLastUpdatedDateTime() {
		// Gives 0 when no time was ever saved, which clearShoppingBagIfOneDayOld takes to mean it
		// should not clear.
		return ALCUtils.getSharedPreference().getLong("shopping.bag.last.updated.time", 0);
	}

	/**
	 * Clear shopping bag items if it is 1 day old.
	 */
	public void clearShoppingBagIfOneDayOld() {
		
		ALCUtils.debugLog(LOGID, "clearShoppingBagIfOneDayOld()");
		
		// 86,400,000 ms; the int product fits, since it is below Integer.MAX_VALUE.
		long ONE_DAY =  (1000 * 60 * 60 * 24); // 24hours
		if (getShoppingBagLastUpdatedDateTime() > 0) {

			long difference = System.currentTimeMillis() - getShoppingBagLastUpdatedDateTime();
			// Example: saved at 1,000 ms and checked at 86,401,000 ms gives a difference equal to
			// ONE_DAY, so the bag is cleared. The stored time is not updated here, so each later
			// call clears again.
			if (difference >= ONE_DAY) {
				ALCUtils.debugLog(LOGID, "Shopping bag items are ONE DAY OLD, Cleared");
				// Saving an empty bag also sets CART_COUNT to -1.
				saveShoppingBagToCache(new ShoppingBag());
			}
		}

	}

	/**
	 * Clears the order-specific fields of the given bag in place and persists it; the bag and its
	 * items list must be non-null. Delivery and billing details are kept unless their remember
	 * preference has been set to false, since both default to true.
	 */
	public void clearAndUpdateShoppingBag(ShoppingBag mShoppingBag) {

		mShoppingBag.setDeliveryType(null);
		mShoppingBag.getItems().clear();
		mShoppingBag.setCurrencyCode(null);
		mShoppingBag.setTotalPrice("0");

		if (mShoppingBag.getShippingInfo() != null) {
			mShoppingBag.getShippingInfo().setShippingFee(null);

			// The shipping fee is always cleared, but the ship-to details go only when remembering
			// delivery details is turned off.
			if (!ALCUtils.getSharedPreference().getBoolean("RememberDeliveryDetail", true)) {
				mShoppingBag.getShippingInfo().setShipTo(null);
			}
		}

		if (!ALCUtils.getSharedPreference().getBoolean("RememberBillingDetail", true)) {
			mShoppingBag.setBillingInfo(null);
		}

		mShoppingBag.setComment("");
		mShoppingBag.setPickupInfo(null);
		mShoppingBag.setSelectedBranch(null);
		mShoppingBag.setSelectedPaymentMethod(null);

		// Because the items were emptied, this save also sets CART_COUNT to -1.
		saveShoppingBagToCache(mShoppingBag);
	}

}
