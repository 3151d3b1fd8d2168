/*
 * Shows a restaurant's branches as swipeable stamp-card pages with a row of dot indicators,
 * filling them first from a cached branches JSON file and then from a branch-list request to the
 * server. The branch list lives in the GlobalVariables singleton, and every rebuild goes through
 * setStampsPageAdapterAndCount, which reads that shared list. A successful branch response is
 * written to the cache and replaces the list unless the cached copy reports the same version.
 * Per-branch stamp requests queue the branch ID before posting, and the stamp handler removes the
 * oldest queued ID for each result, so results are paired with requests in the order they were
 * sent.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Branch;
import com.belvinor.parse.BranchInfo;
import com.belvinor.parse.Tab;
import com.belvinor.qrcode.CaptureActivity;
import com.belvinor.ui.adapter.StampsSwipePageAdapter;
import com.belvinor.ui.widget.PagedView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("HandlerLeak")
public class StampsActivity extends BaseActivity {
	
	private final String LOGID = StampsActivity.class.getSimpleName();

	/**
	 * Static, so the last computed branch count is shared by every instance of this screen; it is
	 * rewritten on each rebuild.
	 */
	private static int STAMPS_PAGE_COUNT = 0;

	private PagedView pagedView;
	private LinearLayout pageIndicatorContainer;
	private StampsSwipePageAdapter mStampsPageSwipeAdapter;
	/**
	 * Branch IDs of stamp requests still in flight, oldest first; push adds at the end and
	 * didComplete removes from the front.
	 */
	private ArrayList<String> queuePages = new ArrayList<String>();

	private LinearLayout loadingView;
	private ImageView noOfferView;
	private FrameLayout pointRootLayout;
	private TextView[] circlePageIndicators;
	/**
	 * Raw cached JSON kept so a later server response can be compared with it by version.
	 */
	private String cacheResponse;
	/**
	 * True only while the shown pages came from a parsed cache; it decides whether network
	 * failures wipe the pages and show a toast.
	 */
	private boolean isCacheBranchesJsonFileExits = false;
	private BranchInfo mBranchInfo;
	private ArrayList<Branch> mBranchList;
	private AlertDialog redeemDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cache is loaded before the network call so cached pages are visible while the request
		// runs; the cache flag must be set before the request's DID_START arrives.
		super.onCreate(savedInstanceState);
		addActivityLayout("sub_activity_stamp");
		setupViews();
		initCacheInfoIfAny();
		requestBranchInfoForRestaurantID(); // NET SERVICE CALLS
		setHeaderButtons();
	}

	/**
	 * setupViews: initialize all the views required
	 */
	private void setupViews() {
		loadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id",
				"promo_loading_view"));
		pointRootLayout = (FrameLayout) findViewById(ALCUtils.getResourceId("id",
				"points_root_layout"));
		pointRootLayout.setBackgroundColor(ALCSettings.BG_COLOR);
		noOfferView = (ImageView) findViewById(ALCUtils.getResourceId("id",
				"no_stamps_view"));

		pageIndicatorContainer = (LinearLayout) findViewById(ALCUtils.getResourceId("id",
				"page_indicator_container"));
		pagedView = (PagedView) findViewById(ALCUtils.getResourceId("id",
				"paged_view"));

		// Start with an empty adapter
		mStampsPageSwipeAdapter = new StampsSwipePageAdapter(StampsActivity.this,
				new ArrayList<Branch>());
	}

	private void setHeaderButtons() {

		getToolbar()
				.setToolbarRightButton1(
						ALCUtils.getResourceId("drawable",
								"btn_reload_square_new"),
						"Refresh",
						new Toolbar.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								// Returning true marks the menu click as handled.
								onHeaderReloadClick();
								return true;
							}
						});
	}

	private void initCacheInfoIfAny() {

		// The loading view is shown up front; the cache path leaves it visible when pages exist,
		// and the request handlers hide it later.
		hideLoadingView(false);

		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache
				.BRANCHES_JSON());

		// An empty, missing or unparseable cache leaves the flag false. Network failures then
		// clear the pages instead of keeping cached ones.
		// Parsing cache response
		BranchInfo cacheBranchInfo = TextUtils.isEmpty(cacheResponse) ? null
				: getJSONResponseParseHandler().parseBranchInfoResponse(
						cacheResponse);
		if (cacheBranchInfo != null) {
			isCacheBranchesJsonFileExits = true;

			ALCUtils.debugLog(LOGID, "--- Cache Branch list Load ---");
			GlobalVariables
					.getInstance()
					.setBranchInfo(cacheBranchInfo);
			setStampsPageAdapterAndCount();
		} else {
			isCacheBranchesJsonFileExits = false;
		}
	}

	/**
	 * Precondition: GlobalVariables must already hold branch info, since its branch list is
	 * dereferenced without a null check.
	 */
	private void setStampsPageAdapterAndCount() {

		ALCUtils.debugLog(LOGID,"setStampsPageAdapterAndCount()");
		
		mBranchList = GlobalVariables
				.getInstance().getBranchInfo().getBranchList();
		// Setting adapter for ViewPage
		mStampsPageSwipeAdapter = new StampsSwipePageAdapter(
				StampsActivity.this,mBranchList);
		mStampsPageSwipeAdapter.notifyDataSetChanged();
		pagedView
				.setOnPageChangeListener(mOnStampsPagedViewChangedListener);

		// Example: three branches give three dots and the pager scrolls to the saved global page
		// index, so the selected branch survives a rebuild.
		STAMPS_PAGE_COUNT = mBranchList.size();
		pageIndicatorContainer.setVisibility(View.VISIBLE);
		setPageIndicators(STAMPS_PAGE_COUNT);
		if (STAMPS_PAGE_COUNT > 0) {
			noOfferView.setVisibility(View.GONE);
			// With pages present the loading view is not hidden here; the network handlers or the
			// caller hide it.
			pagedView.setAdapter(mStampsPageSwipeAdapter);
			pagedView.scrollToPage(GlobalVariables.getInstance().getCurrentPageIndex());
			setActivePageIndicator(GlobalVariables.getInstance()
					.getCurrentPageIndex());
		} else {
			// The empty case still attaches an adapter over the (empty) global list so the pager
			// shows no stale pages.
			pagedView
					.setAdapter(new StampsSwipePageAdapter(
							StampsActivity.this,GlobalVariables
									.getInstance()
									.getBranchInfo()
									.getBranchList()));
			noOfferView.setVisibility(View.VISIBLE);
			hideLoadingView(true);
		}
		pagedView.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the dots from scratch each call by clearing the container, so repeated rebuilds
	 * never stack extra indicators.
	 */
	private void setPageIndicators(int mCount) {
		circlePageIndicators = new TextView[mCount];
		pageIndicatorContainer.removeAllViews();
		// Each dot is a 7dp square view with an oval background, spaced 2dp left and right and 5dp
		// above and below.
		int radius = ALCUtils.valueToDp(7);
		int hMargin = ALCUtils.valueToDp(2);
		int vMargin = ALCUtils.valueToDp(5);
		
		// Overrides the VISIBLE set by the caller: with one branch the row is hidden, with two or
		// more it shows.
		pageIndicatorContainer.setVisibility(mCount > 1 ? View.VISIBLE
				: View.GONE);
		if (mCount > 0) {
			for (int i = 0; i < mCount; i++) {
				circlePageIndicators[i] = new TextView(this);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						radius, radius);
				llp.setMargins(hMargin, vMargin, hMargin, vMargin);
				circlePageIndicators[i].setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.BOTTOM);
				circlePageIndicators[i].setLayoutParams(llp);
				setViewBackgroundDrawable(
						circlePageIndicators[i],
						getRoundedColorDrawable(ALCUtils.getResourceId("color",
										"dot_default")));
				pageIndicatorContainer
						.addView(circlePageIndicators[i]);
			}
		}
		// Marks the first dot active by default; callers with a saved page call
		// setActivePageIndicator again afterwards.
		setActivePageIndicator(0);
	}
	
	@SuppressLint("NewApi")
	private void setViewBackgroundDrawable(View v, Drawable d) {
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
	    // setBackground exists only from API 16, so older devices use the deprecated
	    // setBackgroundDrawable.
	    if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
	    	v.setBackgroundDrawable(d);
	    } else {
	    	v.setBackground(d);
	    }
	}
	
	private static ShapeDrawable getRoundedColorDrawable(final int color) {
	    ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
	    shapeDrawable.getPaint().setColor(color);
	    return shapeDrawable;
	}
	
	/**
	 * Recolours every dot: the active one gets the title font colour, the rest the header
	 * background colour. An index outside the array leaves all dots inactive, and an empty array
	 * does nothing.
	 */
	private void setActivePageIndicator(int activePage) {
		for (int i = 0; i < circlePageIndicators.length; i++) {
			if (i == activePage) {
				setViewBackgroundDrawable(
							circlePageIndicators[i],
							getRoundedColorDrawable(ALCSettings.TITLE_FONT_COLOR));
			} else {
				setViewBackgroundDrawable(
						circlePageIndicators[i],
						getRoundedColorDrawable(ALCSettings.HEADER_BG_COLOR));
			}
		}
	}

	private PagedView.OnPagedViewChangeListener mOnStampsPagedViewChangedListener = new PagedView.OnPagedViewChangeListener() {

		@Override
		public void onStopTracking(PagedView pagedView) {

		}

		@Override
		public void onStartTracking(PagedView pagedView) {

		}

		@Override
		public void onPageChanged(PagedView pagedView, int oldPage, int newPage) {

			// Negative page numbers are ignored so no invalid index reaches the global store or
			// the branch list.
			if (newPage > -1) {
				// The index is stored globally so rebuilds and resetStampsForBranch use the page
				// the user last landed on.
				GlobalVariables.getInstance().setCurrentPageIndex(
						newPage);
				setActivePageIndicator(newPage);
				GAUtils.trackDetailPageView(getIntent().getStringExtra(
						"tab_name"), mBranchList.get(newPage)
						.getBranchName());
			}
		}
	};

	/**
	 * onStampReloadClick: clears the stamp info of the tagged page and refreshes
	 * 
	 * @param v
	 */
	public void onStampReloadClick(View v) {

		ALCUtils.debugLog(LOGID, "onGetStampClick()");
		
		if (ALCUtils.isNetworkConnectivityAvailabe(this)) {
			// The view's tag must be an Integer page position; a missing or non-Integer tag fails
			// the cast.
			int pagePosition = (Integer) v.getTag();
			hideLoadingView(false);
			// Clearing only this branch's stamp info and rebuilding the whole adapter is what
			// makes that one page reload its stamp data.
			GlobalVariables.getInstance().getBranchInfo().getBranchList()
					.get(pagePosition).setStampInfo(null);
			setStampsPageAdapterAndCount();
			GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"),
					GlobalVariables.getInstance().getBranchInfo().getBranchList()
							.get(pagePosition).getBranchName(), "Get Stamp");
		} else {
			AlertUtils.showToast(StampsActivity.this, AlertUtils.NO_NETWORK);
		}
	}

	/**
	 * onGetStampClick: opens the QR code scanner
	 */
	public void onGetStampClick() {

		// Global flag set before launching the scanner; it is read outside this class.
		GlobalVariables.isComingFromDetailViewFragment = true;
		Intent mQRPasscodeIntent = new Intent(StampsActivity.this,
				CaptureActivity.class);
		mQRPasscodeIntent.putExtra("scan_mode", "QR_CODE_MODE");
		mQRPasscodeIntent.putExtra("tab_name",
				getIntent().getStringExtra("tab_name"));
		mQRPasscodeIntent.putExtra("tab_type", "tab_type_stamps");
		mQRPasscodeIntent.setAction("com.google.zxing.client.android.SCAN");
		startActivityForResult(mQRPasscodeIntent, 0);
	}

	/**
	 * onStampResetClick:
	 * 
	 * @param v
	 */
	public void onStampResetClick(View v) {

		// Uses the pager's current page, and that branch must already have stamp info, since
		// getStampInfo() is dereferenced without a null check.
		int currentPage = pagedView.getCurrentPage();

		getGlobalBranchList().get(currentPage).getStampInfo()
				.setStampCollected(0);
		getGlobalBranchList().get(currentPage).getStampInfo()
				.setIsValidForOffer(false);
		// Only notifies the adapter; the stamp objects are changed in place in the global list, so
		// no rebuild is needed.
		mStampsPageSwipeAdapter.notifyDataSetChanged();
	}

	/**
	 * getGlobalBranchList:
	 * 
	 * @return ArrayList<Branch>
	 */
	private ArrayList<Branch> getGlobalBranchList() {

		return GlobalVariables.getInstance().getBranchInfo().getBranchList();
	}

	public void onHeaderReloadClick() {

		if (ALCUtils.isNetworkConnectivityAvailabe(this)) {
			pagedView.setVisibility(View.INVISIBLE);
			noOfferView.setVisibility(View.GONE);
			isCacheBranchesJsonFileExits = false;
			requestBranchInfoForRestaurantID(); // NET SERVICE CALLS
			GAUtils.trackEvent(getIntent().getStringExtra("tab_name"),
					"Reload");
		} else {
			showToastMessage(AlertUtils.NO_NETWORK);
		}
	}

	/**
	 * resetStampsForBranch: reset stamps for current page branch
	 * 
	 * @param pos
	 */
	public void resetStampsForBranch(int pos) {

		ALCUtils.debugLog(LOGID, "resetStampsForBranch(): " + pos);
		int globalCurrentPage = GlobalVariables.getInstance()
				.getCurrentPageIndex();

		// Only a stamp result that exists and was not successful is discarded, so a successful
		// result is kept until something else clears it.
		if (getGlobalBranchList().get(globalCurrentPage).getStampInfo() != null
				&& !getGlobalBranchList().get(globalCurrentPage)
						.getStampInfo().getSuccess()) {

			getGlobalBranchList().get(globalCurrentPage).setStampInfo(null);
		}
	}

	/**
	 * Returns true if the stamp has expired
	 * @param stampExpiryDate
	 * @param covertedServerToLocalTime
	 * @return boolean
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean isStampExpired(String stampExpiryDate,
			Date covertedServerToLocalTime) {
		// Both dates are cut down to a yyyy-MM-dd day, so the stamp expires only from the day
		// after its expiry date, e.g. expiry 2020-05-01 with a local time on 2020-05-01 23:59 is
		// not expired, and 2020-05-02 is.
		SimpleDateFormat curFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date stampDate = curFormat.parse(stampExpiryDate);
			Date deviceDate = curFormat.parse(curFormat
					.format(covertedServerToLocalTime));
			if (deviceDate.after(stampDate)) {
				return true;
			}

		} catch (ParseException e) {
			// A malformed expiry string is logged and treated as not expired.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Parses an RFC 1123-style time such as "Tue, 03 Mar 2015 10:00:00 +0000"; the offset in the
	 * string fixes the instant, and null is returned when parsing fails.
	 */
	public Date covertServerToLocalTimeZone(String serverTime) {
		Date convertedTime = null;
		// Format of the date defined in the input String
		SimpleDateFormat sdf = new SimpleDateFormat(
				"EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		// Set the time zone to the default (local) time zone
		sdf.setTimeZone(TimeZone.getTimeZone(Time.getCurrentTimezone()));
		try {
			// Parse the date
			convertedTime = sdf.parse(serverTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertedTime;
	}

	private void requestBranchInfoForRestaurantID() {

		ALCUtils.debugLog(LOGID, "requestBranchInfoForRestaurantID()");
		
		// A new connection per branch request, with its own handler, so branch requests do not
		// touch the shared connection used for stamp requests.
		HttpConnection httpConnection = new HttpConnection(this);
		httpConnection.setHandler(new BranchInfoRequestHandler());

		// Example: restaurant id 12 and tab index 3 request "v2/branches.php?rid=12&no=3" under
		// the API server URL. The "key_tab" extra must be present, or getIndex() is called on
		// null.
		httpConnection.get(String.format(
				"%sv2/branches.php?rid=%s&no=%s", ALCSettings.API_SERVER_URL,
				GlobalVariables.getInstance().getRestaurantId(),((Tab) getIntent()
						.getParcelableExtra("key_tab")).getIndex()));

	}

	private class BranchInfoRequestHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			BranchInfo brInfo;
			String serverResponse;

			// DID_START marks the request start and DID_SUCCEED carries the response string in obj.
			// DID_ERROR and NO_NETWORK_CONNECTIVITY are both failure paths and differ only in the
			// toast shown.
			switch (message.what) {
			case HttpConnection.DID_START:
				// With cached pages showing, the loading view is not re-shown, so the user keeps
				// seeing cached data during the refresh.
				if (!isCacheBranchesJsonFileExits) {
					hideLoadingView(false);
				}
				// Global flag raised at the start of a branch refresh and lowered only on success.
				GlobalVariables.isUpdatingBranchStamps = true;
				break;

			case HttpConnection.DID_ERROR:
				hideLoadingView(true);
				if (!isCacheBranchesJsonFileExits) {
					if (pagedView != null) {
						// Setting adapter for ViewPage
						pagedView
								.setAdapter(new StampsSwipePageAdapter(
										StampsActivity.this,
										new ArrayList<Branch>()));
						pageIndicatorContainer.setVisibility(View.INVISIBLE);
					}
					showToastMessage(AlertUtils.SERVER_ERROR);
				}
				break;

			case HttpConnection.DID_SUCCEED:
				serverResponse = (String) message.obj;

				ALCUtils.debugLog(LOGID, "---SUCCESS BranchInfo:---\n"
						+ serverResponse + "\n---Response End---");
				
				hideLoadingView(true);
				brInfo = getJSONResponseParseHandler()
						.parseBranchInfoResponse(serverResponse);

				if (brInfo != null) {
					// With a cache present, the server copy replaces it only when the versions
					// differ; matching versions keep the cached pages and skip the cache write.
					if (isCacheBranchesJsonFileExits) {

						ALCUtils.debugLog(LOGID, "---File already exits in Cache---");

						if (!getJSONResponseParseHandler()
								.isServerAndCacheVersionSame(serverResponse,
										cacheResponse)) {
							ALCUtils.debugLog(LOGID,"---Both version's are not same---");

							updateBranches(serverResponse, brInfo);
						} else {

							ALCUtils.debugLog(LOGID, "---Both version's are same---");
						}
					} else {
						ALCUtils.debugLog(LOGID, "---File not exits in cache---");
						updateBranches(serverResponse, brInfo);
					}
				} else {
					// An unparseable response changes nothing: the pages and cache stay as they
					// were.
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
				}
				GlobalVariables.isUpdatingBranchStamps = false;
				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				hideLoadingView(true);
				if (!isCacheBranchesJsonFileExits) {
					if (pagedView != null) {
						// Setting adapter for ViewPage
						pagedView
								.setAdapter(new StampsSwipePageAdapter(
										StampsActivity.this,
										new ArrayList<Branch>()));
						pageIndicatorContainer.setVisibility(View.INVISIBLE);
					}
					showToastMessage(AlertUtils.NO_NETWORK);
				}
				break;
			}
		}
	}

	/**
	 * The order matters: the cache file is written first so the next launch starts from this
	 * response. The global list is then replaced and all stamp info cleared before the pages are
	 * rebuilt over it.
	 */
	private void updateBranches(String serverResponse, BranchInfo serverBranches) {
		FileLoader.cacheJSONResponseAsFile(serverResponse, FileCache.BRANCHES_JSON());

		GlobalVariables.getInstance().setBranchInfo(serverBranches);

		clearBranchStampInfo();
		setStampsPageAdapterAndCount();
	}

	/**
	 * requestStampDataForRestaurantID:
	 */
	public void requestStampDataForRestaurantID(int position) {

		mBranchInfo = GlobalVariables.getInstance().getBranchInfo();
		mBranchList = mBranchInfo.getBranchList();

		// The shared connection's handler is replaced on every call, so all outstanding stamp
		// responses are delivered to the newest StampDataHandler.
		getHttpConnection().setHandler(new StampDataHandler());

		List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);
		mPostData.add(new BasicNameValuePair("udid", ALCUtils.getDeviceID()));
		mPostData.add(new BasicNameValuePair("rid", GlobalVariables
				.getInstance().getRestaurantId()));
		mPostData.add(new BasicNameValuePair("bid", mBranchList
				.get(position).getBranchID()));
		// The ID is queued before the post so it is already there when any result message calls
		// didComplete.
		push(mBranchList.get(position).getBranchID());
		getHttpConnection().post(
				String.format("%sv2/stampcard.php?",
						ALCSettings.API_SERVER_URL, GlobalVariables.getInstance()
								.getRestaurantId()), mPostData);
	}

	/**
	 * Every code except DID_START pops one branch ID. A failure still completes its queue entry,
	 * with an empty, unsuccessful parse.
	 */
	private class StampDataHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case HttpConnection.DID_START:
				break;

			case HttpConnection.DID_ERROR:
				// Parsing an empty, unsuccessful response still consumes the oldest queued ID and
				// yields the branch info that replaces the global one.
				GlobalVariables
						.getInstance()
						.setBranchInfo(
								getJSONResponseParseHandler()
										.parseStampInfoResponse(
												"",
												false,
												didComplete()));
				setStampsPageAdapterAndCount();
				break;

			case HttpConnection.DID_SUCCEED:
				String response = (String) message.obj;

				ALCUtils.debugLog(LOGID, "---StampData:---\n" + response + "\n---End---");

				GlobalVariables
						.getInstance()
						.setBranchInfo(
								getJSONResponseParseHandler()
										.parseStampInfoResponse(
												response,
												true,didComplete()));
				setStampsPageAdapterAndCount();
				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:

				GlobalVariables
						.getInstance()
						.setBranchInfo(
								getJSONResponseParseHandler()
										.parseStampInfoResponse(
												"",
												false,
												didComplete()));
				setStampsPageAdapterAndCount();

				break;
			}
		}
	}

	private void push(String branchID) {
		queuePages.add(branchID);
	}

	/**
	 * Removes and returns the oldest in-flight branch ID. Calling it with nothing queued throws
	 * IndexOutOfBoundsException, so every handled result must match an earlier push.
	 */
	private String didComplete() {
		String id = queuePages.get(0);
		queuePages.remove(0);
		return id;
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		// The flag is consumed once: it is reset on either path, and only the set case rebuilds
		// the pages to show updated stamp state.
		if (GlobalVariables.isFromPasscodeSuccess) {
			GlobalVariables.isFromPasscodeSuccess = false;
			setStampsPageAdapterAndCount();
		} else {
			GlobalVariables.isFromPasscodeSuccess = false;
		}
	}

	/**
	 * Null-checks the global branch info first because this can run before any list is loaded; it
	 * also repoints mBranchList at the current global list.
	 */
	private void clearBranchStampInfo() {
		if (GlobalVariables.getInstance().getBranchInfo() != null
				&& GlobalVariables.getInstance().getBranchInfo()
						.getBranchList() != null) {
			mBranchList = GlobalVariables.getInstance().getBranchInfo().getBranchList();
			for (int i = 0; i < mBranchList.size(); i++) {
				mBranchList.get(i).setStampInfo(null);
			}
		}
	}

	public void hideLoadingView(boolean hidden) {
		// true hides the view entirely (GONE, taking no space); false shows it.
		loadingView.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onPause() {
		ALCUtils.debugLog(LOGID, "onPause()");		
		super.onPause();

		// Cancels the dialog, if one is held, so it does not stay attached while the activity is
		// paused.
		if (redeemDialog != null)
			redeemDialog.cancel();
	}
}
