/*
 * Shows a restaurant's coupons as swipeable pages, showing cached promotion JSON first and then a
 * server reply. onResume picks "Load" when the adapter is empty and "Reload" otherwise.
 * requestCouponsForRestaurantID reads the cache and records in cacheResponse and
 * isCacheCouponJsonFileExits whether it exists, then sends a GET request whose messages go to
 * CouponsRequestHandler. That handler reads both fields to decide whether to show the spinner and
 * errors, and whether to re-cache and rebind the pager. After each reply, or failure, it scrolls
 * to a scanned promotion id held in GlobalVariables. Redeeming posts separately through
 * CouponRedeemHandler.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.PromotionInfo;
import com.belvinor.parse.Promotions;
import com.belvinor.parse.Tab;
import com.belvinor.ui.widget.ALCViewPager;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Silences the lint warning about the inner, non-static Handler subclasses below, which hold a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class CouponsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private static final String LOGID = CouponsActivity.class.getSimpleName();
	
	private RelativeLayout mainLayout;
	private ALCViewPager mCouponViewPager;
	private CouponPagerAdapter mCouponPageAdapter;
	
	private LinearLayout loadingView;
	private ImageView noCouponView;
	
	private String cacheResponse;
	/**
	 * True when cached coupon JSON was found (and, for "Load", parsed); it hides the spinner and
	 * error toasts and makes a server reply be compared with the cache before rebinding.
	 */
	private boolean isCacheCouponJsonFileExits = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActivityLayout("sub_activity_banner");
		setupViews();
	}

	private void setupViews() {
		ALCUtils.debugLog(LOGID, "setupViews()");

		mainLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId("id","main_layout"));
		loadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id","promo_loading_view"));
		noCouponView = (ImageView) findViewById(ALCUtils.getResourceId("id","no_coupon_view"));
		mCouponViewPager = (ALCViewPager) findViewById(ALCUtils.getResourceId("id","view_pager"));
		mCouponPageAdapter = new CouponPagerAdapter(getSupportFragmentManager());
		mCouponViewPager.setAdapter(mCouponPageAdapter);
		mCouponViewPager.setOnPageChangeListener(this);
		// Keeps up to three pages on each side of the current one alive; the negative margin makes
		// neighbouring pages overlap instead of sitting apart.
		mCouponViewPager.setOffscreenPageLimit(3);
		mCouponViewPager.setPageMargin(ALCUtils.valueToDp(-35));
		
		setupThemeToViews();
	}
	
	private void setupThemeToViews() {
		mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);
	}
	
	private void setHeaderButtons() {
		 // The right toolbar button starts a "BReload", which ignores the cache flag.
		 getToolbar().setToolbarRightButton1(ALCUtils.getResourceId("drawable","btn_reload_square_new"), "Refresh", new Toolbar.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				onHeaderReloadClick();
				return true;
			}
		 });
	 }
	
	public void onHeaderReloadClick() {
		if (ALCUtils.isNetworkConnectivityAvailabe(this)) {
			// "BReload" clears the cache flag, so the spinner shows, errors toast and the reply
			// always replaces the list and the cache.
			requestCouponsForRestaurantID("BReload");
			GAUtils.trackEvent(getIntent().getStringExtra("tab_name"),"Reload");
		} else {
			showToastMessage(AlertUtils.NO_NETWORK);
		}
	}

	private void requestCouponsForRestaurantID(String requestType) {
		ALCUtils.debugLog(LOGID, "--- requestCouponsForRestaurantID() ---" + requestType);
		
		// The cache is read on every request type, and the text is kept so the handler can compare
		// versions with the server reply.
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.PROMOTION_JSON());
		
		if (cacheResponse != null) {
			isCacheCouponJsonFileExits = true;
		} else {
			isCacheCouponJsonFileExits = false;
		}

		// "Load" shows the cached list at once; if it fails to parse, the flag is cleared so the
		// reply is treated as fresh. "Reload" keeps the flag as read, so only a changed version
		// rebinds.
		if (requestType.equalsIgnoreCase("Load")) {
			if (isCacheCouponJsonFileExits) {
				ALCUtils.debugLog(LOGID, "--- Cache Promotions list Load ---");
				Promotions cachePromotions = getJSONResponseParseHandler().parsePromotionsResponse(cacheResponse);
				if (cachePromotions != null) {
					setCouponPagerInfo(cachePromotions.getPromotionInfoList());
				} else {
					isCacheCouponJsonFileExits = false;
				}
			} 
		} else if (requestType.equalsIgnoreCase("Reload")) {

		} else if (requestType.equalsIgnoreCase("BReload")) {
			isCacheCouponJsonFileExits = false;
		}
		
		// The request handler is set on the connection before the call so its start, success and
		// error messages reach CouponsRequestHandler; requestToRedeemCoupon sets a different
		// handler on the same connection.
		getHttpConnection().setHandler(new CouponsRequestHandler());
		// The tab index comes from the "key_tab" parcel; restaurant id 12 and index 3 give the
		// suffix v2/coupons.php?rid=12&no=3&api_ver=4.
		getHttpConnection().get(String.format("%sv2/coupons.php?rid=%s&no=%s&api_ver=4", ALCSettings.API_SERVER_URL,GlobalVariables.getInstance().getRestaurantId(), ((Tab) getIntent().getParcelableExtra("key_tab")).getIndex()));
	}
	
	/**
	 * Posts device id, restaurant id and promotion id; the reply is only logged, and failures show
	 * a toast.
	 */
	public void requestToRedeemCoupon(String promoID) {
		getHttpConnection().setHandler(new CouponRedeemHandler());
		List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);
		mPostData.add(new BasicNameValuePair("udid", ALCUtils.getDeviceID()));
		mPostData.add(new BasicNameValuePair("rid", GlobalVariables.getInstance().getRestaurantId()));
		mPostData.add(new BasicNameValuePair("pid", promoID));
		getHttpConnection().post(ALCSettings.API_SERVER_URL + "v2/coupon_redeem.php", mPostData);
	}

	/**
	 * Builds one CouponPageFragment per promotion, passing it the promotion as "CouponObj" and the
	 * tab name.
	 */
	private class CouponPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<PromotionInfo> mCouponsList;
		/**
		 * Set true only around notifyDataSetChanged in setCouponPagerInfo, so getItemPosition
		 * returns POSITION_NONE and the pager drops and recreates every page; otherwise existing
		 * fragments are kept.
		 */
		private boolean shouldReloadAllViews = false;
		

		public CouponPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setPagerData(ArrayList<PromotionInfo> couponsList) {
			mCouponsList = couponsList;
		}
		
		public void reloadAllViews(boolean flag) {
			shouldReloadAllViews = flag;
		}
		
		/**
		 * Never returns null: before data arrives it gives a new empty list, so callers can use
		 * size and get directly.
		 */
		public ArrayList<PromotionInfo> getCouponList() {
			return mCouponsList != null ? mCouponsList : new ArrayList<PromotionInfo>();
		}

		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			// The pager calls getItem only when getCount is above zero, which requires a non-null
			// list.
			bundle.putParcelable("CouponObj", mCouponsList.get(position));
			bundle.putString("tab_name", getIntent().getStringExtra("tab_name"));
			return Fragment.instantiate(CouponsActivity.this, CouponPageFragment.class.getName(), bundle);
		}

		@Override
		public int getCount() {
			return mCouponsList != null ? mCouponsList.size() : 0;
		}
		
		@Override
		public int getItemPosition(Object object) {
		   return shouldReloadAllViews ? POSITION_NONE : super.getItemPosition(object);
		}
	}

	/**
	 * what: DID_START starts the request, DID_SUCCEED carries the reply string in obj, DID_ERROR and
	 * NO_NETWORK_CONNECTIVITY are failures.
	 */
	private class CouponsRequestHandler extends Handler {

		@Override
		public void handleMessage(Message message) {

			switch (message.what) {
			
			case HttpConnection.DID_START:
				// The spinner appears only when no cached coupons are already on screen.
				if (!isCacheCouponJsonFileExits) {
					CouponsActivity.this.hideLoadingView(false);
				}
				break;
				
			case HttpConnection.DID_SUCCEED:
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID,"---Pramotions:---\n" + serverResponse+ "\n---End---");
				
				Promotions promotionsObj = getJSONResponseParseHandler().parsePromotionsResponse(serverResponse);
				
				if (promotionsObj != null) {
					if (isCacheCouponJsonFileExits) {
						ALCUtils.debugLog(LOGID,"---File already exits in Cache---");

						// Only a reply whose version differs from the cached text is written to
						// cache and rebound; a same version just hides the spinner.
						boolean isVersionsSame = getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse, cacheResponse);
						
						if (!isVersionsSame) {
							ALCUtils.debugLog(LOGID, "---Both version's are not same---");
							updatePromotions(serverResponse, promotionsObj);
							
							// Scrolling runs after binding so the scanned id can be found in the
							// new list.
							checkAndScrollToPage();
						} else {
							ALCUtils.debugLog(LOGID, "---Both version's are same---");
							hideLoadingView(true);
							
							checkAndScrollToPage();
						}
					} else {
						ALCUtils.debugLog(LOGID,"---File not exits in cache---");
						updatePromotions(serverResponse, promotionsObj);
						
						checkAndScrollToPage();
					}
				} else {
					ALCUtils.debugLog(LOGID,"Parsing Exception: Invalid JSON response");
				}
				break;
				
			case HttpConnection.DID_ERROR:
				hideLoadingView(true);
				// No error message when cached coupons are already shown
				if (!isCacheCouponJsonFileExits) {
					showToastMessage(AlertUtils.SERVER_ERROR);
				}
				
				// Still tries the scroll against whatever list the adapter holds, such as the
				// cached one.
				checkAndScrollToPage();
				break;
				
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				hideLoadingView(true);
				// No error message when cached coupons are already shown
				if (!isCacheCouponJsonFileExits) {
					showToastMessage(AlertUtils.NO_NETWORK);
				}
				
				checkAndScrollToPage();
				break;
			}

		}
	}
	
	/**
	 * Ignores DID_START, so redeeming shows no spinner.
	 */
	private class CouponRedeemHandler extends Handler {

		@Override
		public void handleMessage(Message message) {

			switch (message.what) {
			case HttpConnection.DID_SUCCEED:
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID,"---SUCCESS PramotionsRedeem:---\n" + serverResponse+ "\n---Response End---");
				break;
				
			case HttpConnection.DID_ERROR:
				showToastMessage(AlertUtils.SERVER_ERROR);
				break;
				
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				showToastMessage(AlertUtils.NO_NETWORK);
				break;
			}

		}
		
	}
	
	private void updatePromotions(String mServerResponse, Promotions promotionsObj) {
		ALCUtils.debugLog(LOGID, "updatePromotions()");
		
		// The reply is cached before binding, so the next request compares against this version.
		FileLoader.cacheJSONResponseAsFile(mServerResponse,FileCache.PROMOTION_JSON());
		setCouponPagerInfo(promotionsObj.getPromotionInfoList());
	}
	
	
	private void setCouponPagerInfo(ArrayList<PromotionInfo> mCouponsList) {
		hideLoadingView(true);
		
		mCouponPageAdapter.setPagerData(mCouponsList);
		// Reload Adapter
		mCouponPageAdapter.reloadAllViews(true);
		mCouponPageAdapter.notifyDataSetChanged();
		mCouponPageAdapter.reloadAllViews(false);

		// Coupons Not Available
		if (mCouponsList.size() > 0) {
			hideNoCouponView(true);
		} else {
			hideNoCouponView(false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards each activity result to the Facebook SDK's active session so its flows started
		// from this screen can complete.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	public void refreshCouponPageAdapter() {
		// Without the reload flag, getItemPosition keeps its default, so existing fragments stay.
		mCouponPageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		if(position > -1) {
			// Reports the offer text of the newly selected page to analytics.
			GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), mCouponPageAdapter.getCouponList().get(position).getPromotionOffer());
		}
	}
	
	private void hideLoadingView(boolean hide) {
		// Coupons Loading 
		loadingView.setVisibility(hide ? View.GONE : View.VISIBLE);
	}
	
	private void hideNoCouponView(boolean hide) {
		// Coupons Not Available
		noCouponView.setVisibility(hide ? View.GONE : View.VISIBLE);
	}
	
	private void setPromotionCurrentPageIndexFromPromotionId(String promotionId) {
		// Linear, case-insensitive search on promotion id; the first match is stored as the shared
		// page index, and no match leaves the index unchanged.
		for (int i = 0; i < mCouponPageAdapter.getCouponList().size(); i++) {
			if (mCouponPageAdapter.getCouponList().get(i).getPromotionID().equalsIgnoreCase(promotionId)) {
				GlobalVariables.getInstance().setPromotionCurrentPageIndex(i);
				break;
			}
		}
	}
	
	private void checkAndScrollToPage() {
		// The scanned id is a one-shot request: it is cleared after one attempt, whether or not a
		// page matched.
		String promotionId = GlobalVariables.getInstance().getScannedItemId();
		if (promotionId != null) {
			// getCouponList never returns null, so only the size test matters here.
			if (mCouponPageAdapter.getCouponList() != null && mCouponPageAdapter.getCouponList().size() > 0) {
				// The shared page index is borrowed as scratch: saved, set to -1, filled by the
				// search, read, then restored, so -1 afterwards means "not found". Ids A, B, C
				// with scanned "b" give index 1 and a smooth scroll to page 1.
				int tempIndex = GlobalVariables.getInstance().getPromotionCurrentPageIndex();
				// Clear the current Index
				GlobalVariables.getInstance().setPromotionCurrentPageIndex(-1);
				// Get new INdex
				setPromotionCurrentPageIndexFromPromotionId(promotionId);
				// Get Updated Index
				int promotionCurrentPageIndex = GlobalVariables.getInstance().getPromotionCurrentPageIndex();
				// Resest old Index
				GlobalVariables.getInstance().setPromotionCurrentPageIndex(tempIndex);
			
				if (promotionCurrentPageIndex == -1) {
					ALCUtils.debugLog(LOGID, "Scanned Item Not Found");
				} else {
					mCouponViewPager.setCurrentItem(promotionCurrentPageIndex, true);
				}
			} else {
				ALCUtils.debugLog(LOGID, "Local Promotions List is null or empty");
			}
			GlobalVariables.getInstance().setScannedItemId(null);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		
		// The header button is installed again on every resume.
		setHeaderButtons();
		// An empty adapter means nothing is on screen, so the spinner shows and a "Load" tries the
		// cache first; otherwise a "Reload" checks for a newer version.
		if (mCouponPageAdapter.getCount() > 0) {
			ALCUtils.debugLog(LOGID, "Coupons already available");
			
			requestCouponsForRestaurantID("Reload");
		} else {
			ALCUtils.debugLog(LOGID, "Coupons not available");		
			
			hideLoadingView(false);
			requestCouponsForRestaurantID("Load");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
