/*
 * Shows a paged list of e-commerce products fetched from the server, with a toolbar search mode
 * and a right-hand refine menu fragment. Each request posts the restaurant id, page number,
 * optional search text and the user's refine selections as JSON to a module-specific list
 * endpoint. EBayProductListHandler parses the reply with Jackson and either replaces the active
 * list (page 1) or appends to it, then updates the footer, adapter, refine menu and toolbar
 * buttons. Browse and search results live in separate fields, and browse paging is saved while
 * searching and restored when the search view collapses. The refine categories last returned by
 * the server are serialized to a cache file, which decides whether the user's selections survive a
 * reload and lets resetRefineSettings restore the server's defaults.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.R;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.ECommerceRefineValue;
import com.belvinor.parse.EcommerceProductItem;
import com.belvinor.parse.EcommerceProductListInfo;
import com.belvinor.parse.EcommerceRefineCategory;
import com.belvinor.parse.ShoppingCart;
import com.belvinor.ui.adapter.EBayProductListAdapter;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.DeepEquals;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcommerceMenuActivity extends BaseListActivity {

	/**
	 * Tag for every debug log written by this activity.
	 */
	private final static String LOGID = EcommerceMenuActivity.class
			.getSimpleName();

	/**
	 * Browse-mode result. Only its refine settings are sent with requests and returned by
	 * getRefineSettings, even while searching.
	 */
	private EcommerceProductListInfo mEBayProductListInfo = null;
	/**
	 * Search-mode result; set to null when the search view collapses.
	 */
	private EcommerceProductListInfo mEBaySearchProductListInfo = null;
	/**
	 * Pushed and popped through addRefineSelectedPosition and removeRefineSelectedPosition; a pop
	 * on an empty stack throws EmptyStackException.
	 */
	private Stack<Integer> mRefineSelectionStack = new Stack<Integer>();

	/**
	 * Put in front of the price values in the refine JSON, but only when it is not empty.
	 */
	private String currencyType;

	/**
	 * Page of the active list, in browse or search mode, and -1 total until a reply is parsed; the
	 * list* pair holds the browse paging while a search is active.
	 */
	private int currentPage = 1;
	private int totalPageCount = -1;
	private int mListCurrentPage = 1;
	private int mListTotalPageCount = -1;
	/**
	 * While true, a footer tap cannot start another request; every handled reply or failure sets
	 * it back to false.
	 */
	private boolean isLoading;
	private View mFooterView, mFooterMainLayout;
	private ProgressBar mLoadingSpinner;
	private TextView mLoadingText;

	/**
	 * Chooses which result field is read and written and whether the "search" parameter is posted.
	 */
	private boolean isSearching;
	private String mSearchText;
	private MenuItem mSearchItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getListView().setDivider(null);
		getListView().setDividerHeight(0);

		// The views must be set up before the first request, because the reply handler writes into
		// the footer views created here.
		setUpViews();

		getSlidingMenu().setSecondaryMenu(
				ALCUtils.getResourceId("layout", "menu_frame_right"));
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is committed under this tag so the reply handler can find it and pass it
		// the refine categories.
		fm.beginTransaction()
				.replace(ALCUtils.getResourceId("id", "menu_frame_right"),
						new EcommerceRefineMenuFragment(),
						"root_level_refine_menu").commit();

		enableLeftAndRightSlidingMenu();
		requestToGetEBayProductList(currentPage);
	}

	private void setUpViews() {
		
		// Search action in the toolbar
		mSearchItem = getToolbar().setToolbarRightButton3(
				ALCUtils.getResourceId("drawable", "btn_search_new"), "Search",
				null);		
		
		SearchView searchView = getToolbar().formatSearchItem(mSearchItem,
				new SearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextSubmit(String query) {
						hideSoftKeyboard();

						// The browse paging is saved only on the first submit; a second search
						// while already searching would otherwise overwrite it with search paging.
						if (!isSearching) {
							mListCurrentPage = currentPage;
							mListTotalPageCount = totalPageCount;
						}
						isSearching = true;
						// Page 1 makes the handler replace the search list instead of appending to
						// it.
						currentPage = 1;
						mSearchText = query;

						SearchView v = (SearchView) MenuItemCompat
								.getActionView(mSearchItem);
						v.clearFocus();

						GAUtils.trackEvent(String.format("%s > Searched <%s>",
								getIntent().getStringExtra("tab_name"), query),
								"Search");

						requestToGetEBayProductList(currentPage);

						return true;
					}

					@Override
					public boolean onQueryTextChange(String query) {
						// Returning false leaves text changes to the SearchView's default
						// handling; only a submit triggers a request.
						return false;
					}
				});

		MenuItemCompat
				.setOnActionExpandListener(
						mSearchItem,
						new MenuItemCompat.OnActionExpandListener() {

							@Override
							public boolean onMenuItemActionExpand(MenuItem item) {
								return true;
							}

							@Override
							public boolean onMenuItemActionCollapse(
									MenuItem item) {
								hideSoftKeyboard();
								// The browse list is still held in mEBayProductListInfo, so
								// collapsing shows it again without a new request. Example:
								// browsing page 3 of 5, then searching, then collapsing restores 3
								// and 5, and the footer offers "show more" because 3 < 5.
								if (isSearching) {
									currentPage = mListCurrentPage;
									totalPageCount = mListTotalPageCount;
									updateFooterStatusView(String.valueOf(currentPage),
											String.valueOf(totalPageCount));
								}
								isSearching = false;
								mEBaySearchProductListInfo = null;

								if (mEBayProductListInfo != null)
									setAdapterToEBayMenuList(mEBayProductListInfo);

								return true;
							}
						});

		searchView.setQueryHint(getString(R.string.hint_search));

		ALCToolbar.tintHeaderSearchView(mSearchItem);

		// List footer
		mFooterView = getLayoutInflater().inflate(
				ALCUtils.getResourceId("layout", "list_show_more_footer"),
				null, false);
		mLoadingSpinner = (ProgressBar) mFooterView.findViewById(ALCUtils
				.getResourceId("id", "loading_spinner"));
		mLoadingSpinner.setVisibility(View.GONE);
		mLoadingText = (TextView) mFooterView.findViewById(ALCUtils
				.getResourceId("id", "footer_text"));
		mLoadingText.setTextColor(ALCSettings.TITLE_FONT_COLOR);

		mFooterMainLayout = (LinearLayout) mFooterView.findViewById(ALCUtils
				.getResourceId("id", "footer_layout"));
		// The listener runs for every touch event in a gesture. Switching the footer to
		// LOADING_POSTS changes its text, so the later events of the same tap fail the text check
		// and do not request a second page.
		mFooterMainLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ALCUtils.debugLog(LOGID, "Footer Click()");
				String footerText = mLoadingText.getText().toString();

				if (footerText.equalsIgnoreCase(getString(ALCUtils
						.getResourceId("string", "show_more_text")))
						&& !isLoading) {
					setListFooterStatus(ALCUtils.FooterStatus.LOADING_POSTS);
					// The page is raised before the request. onProductListRequestFailed lowers it
					// again if the request fails.
					currentPage++;

					requestToGetEBayProductList(currentPage);
				}
				// Returning false leaves the event unconsumed so the list still receives it.
				return false;
			}
		});

		getListView().setHeaderDividersEnabled(false);
		// The footer is added as selectable, so onItemClick must filter out non-product rows.
		getListView().addFooterView(mFooterView, null, true);
		getListView().setFooterDividersEnabled(false);
	}

	/**
	 * Runs after each successful reply, so the cart button reflects the shopping cart of the list
	 * currently shown.
	 */
	private void setHeaderButtons() {
		
		getToolbar().setToolbarRightButton0(
				ALCUtils.getResourceId("drawable", "btn_right_slider_new"),
				"Refine",
				new Toolbar.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						GAUtils.trackEvent(
								getIntent().getStringExtra("tab_name"), "Refine");

						showRightSlideMenu();

						return true;
					}
				});

		// Settings shopping cart button
		EcommerceProductListInfo eBayProductListInfo = null;

		if (isSearching)
			eBayProductListInfo = mEBaySearchProductListInfo;
		else
			eBayProductListInfo = mEBayProductListInfo;

		if (eBayProductListInfo != null) {
			ShoppingCart shoppingCartInfo = eBayProductListInfo
					.getShoppingCart();

			if (shoppingCartInfo != null) {
				final String shoppingCartType = shoppingCartInfo.getType();
				final String shoppingCartUrl = shoppingCartInfo.getUrl();

				// Any type other than "none" shows the cart button, but a tap opens something only
				// for type "web" with a non-empty URL.
				if (!shoppingCartType.equalsIgnoreCase("none")) {
					getToolbar().showCartButton(
							new Toolbar.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem item) {
									GAUtils.trackEvent(getIntent()
											.getStringExtra("tab_name"),
											"Shopping Cart");

									if (shoppingCartType
											.equalsIgnoreCase("web")
											&& shoppingCartUrl.length() > 0) {
										Intent detailWebViewIntent = new Intent(
												EcommerceMenuActivity.this,
												DetailsWebViewActivity.class);
										detailWebViewIntent.putExtra(
												"launch_url", shoppingCartUrl);
										detailWebViewIntent
												.putExtra(
														"webview_type",
														DetailsWebViewActivity.WebViewType.EXTERNAL);
										startActivity(detailWebViewIntent);
									}

									return true;
								}
							}, 0);
				}
			}
		}
	}

	/**
	 * Replaces the adapter's data with the whole product list, which already holds any appended
	 * pages, and shows the empty text when the list has no items.
	 */
	private void setAdapterToEBayMenuList(
			EcommerceProductListInfo eBayProductInfo) {
		showLoadingView(false);
		getEBayProductListAdapter().setListData(eBayProductInfo.getProductList());
		getEBayProductListAdapter().notifyDataSetChanged();

		if (eBayProductInfo.getProductList().size() > 0)
			showEmptyTextView(false);
		else
			showEmptyTextView(true);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onRefresh(refreshView);

		// A pull-to-refresh reloads page 1 of the current mode. DID_START skips the full-screen
		// loading view because the list is refreshing.
		currentPage = 1;
		requestToGetEBayProductList(currentPage);
	}

	public void requestToGetEBayProductList(int pageNum) {
		ALCUtils.debugLog(LOGID, "requestToGetEBayProductList(): " + pageNum);
		try {
			// Without a "module_type" extra no request is sent and the loading state is left as it
			// is.
			String moduleName = getIntent().getExtras().getString("module_type");
			if (moduleName != null) {
				List<NameValuePair> postData = new ArrayList<NameValuePair>();

				// Refine selections come from the browse result only, so the very first request
				// carries no JSON parameter.
				if (mEBayProductListInfo != null) {
					ArrayList<EcommerceRefineCategory> refineSettings = mEBayProductListInfo
							.getRefineSettings();
					JSONArray refineArray = new JSONArray();
					createRefineJson(refineArray, refineSettings);

					// The "JSON" parameter is posted only when at least one category produced
					// selected values, for example {"Refine":[{"key":…,"values":[…]}]}.
					if (refineArray.length() > 0) {
						JSONObject refineObj = new JSONObject();
						refineObj.put("Refine", refineArray);

						final String jsonStr = refineObj.toString();
						ALCUtils.debugLog("Refine jsonStr", jsonStr);
						postData.add(new BasicNameValuePair("JSON", jsonStr));
					}
				}

				ALCUtils.debugLog(LOGID, "restaurant id"+GlobalVariables.getInstance()
						.getRestaurantId());
				postData.add(new BasicNameValuePair("rid", GlobalVariables
						.getInstance().getRestaurantId()));
				postData.add(new BasicNameValuePair("pg", String
						.valueOf(pageNum)));

				if (isSearching)
					postData.add(new BasicNameValuePair("search", mSearchText));

				// The module name fills the %s placeholder in the path, e.g. a module "shop" gives
				// "<API_SERVER_URL>v2/e_commerce/shop/list.php?".
				final String productListUrl = String.format(
						"%sv2/e_commerce/%s/list.php?",
						ALCSettings.API_SERVER_URL, moduleName);
				ALCUtils.debugLog("productListUrl", productListUrl);

				// A new handler is set for each request. It is built on the calling thread, which
				// for the callers here is the UI thread, so handleMessage can update views.
				getHttpConnection().setHandler(new EBayProductListHandler());
				getHttpConnection().post(productListUrl, postData, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the browse refine settings with the last server-returned categories from the cache,
	 * which drops the user's selections, then reloads page 1 via applyRefine. It requires
	 * mEBayProductListInfo to be non-null. On an I/O error the trace is printed and the settings
	 * stay as they were.
	 */
	public void resetRefineSettings() {
		try {
			FileInputStream fis = FileLoader.getFileInputStream(FileCache
					.EBAY_REFINE_SER());

			if (!fis.equals(null)) {

				ObjectInputStream ois = new ObjectInputStream(fis);
				ArrayList<EcommerceRefineCategory> cachedRefineCategoryList;
				try {
					cachedRefineCategoryList = (ArrayList<EcommerceRefineCategory>) ois
							.readObject();
					mEBayProductListInfo
							.setRefineSettings(cachedRefineCategoryList);
					applyRefine();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} finally {
					ois.close();
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private class EBayProductListHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			// DID_START shows the full-screen loading view only for page 1 outside a pull-to-refresh.
			// DID_SUCCEED, DID_ERROR and NO_NETWORK_CONNECTIVITY end the loading and refresh indicators.
			// DID_ERROR and NO_NETWORK_CONNECTIVITY differ only in the toast they show.
			switch (message.what) {
			case HttpConnection.DID_START:
				if (currentPage == 1 && !getPullToRefreshListView().isRefreshing())
					showLoadingView(true);
				break;

			case HttpConnection.DID_SUCCEED:
				final String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Order History:---\n"
						+ serverResponse + "\n---End---");

				final ObjectMapper objectMapper = new ObjectMapper();

				try {
					EcommerceProductListInfo productListInfo;

					// Ignoring unknown properties keeps extra fields in the server JSON from
					// failing the parse.
					objectMapper.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					productListInfo = objectMapper.readValue(serverResponse,
							EcommerceProductListInfo.class);

					final ArrayList<EcommerceProductItem> productList = productListInfo
							.getProductList();
					final ArrayList<EcommerceRefineCategory> serverReturnedRefineCategoryList = productListInfo
							.getRefineSettings();

					// The cache holds the categories from the previous reply. If the new reply's
					// categories deep-equal them, the user's current browse selections are carried
					// into the new result; if they differ, the server's fresh categories replace
					// those selections.
					if (mEBayProductListInfo != null) {
						try {
							FileInputStream fis = FileLoader
									.getFileInputStream(FileCache
											.EBAY_REFINE_SER());

							if (!fis.equals(null)) {

								ObjectInputStream ois = new ObjectInputStream(fis);
								try {
								ArrayList<EcommerceRefineCategory> cachedRefineCategoryList = (ArrayList<EcommerceRefineCategory>) ois
										.readObject();

								if (DeepEquals.deepEquals(cachedRefineCategoryList,
										serverReturnedRefineCategoryList)) {
									productListInfo.setRefineSettings(mEBayProductListInfo
											.getRefineSettings());

								}
								} finally {
									ois.close();
								}
							}
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (FileNotFoundException e) {
						}
					}

					// The cache is always overwritten with the raw server categories, never with
					// the user's selections, so the next comparison is between two server replies.
					FileOutputStream fos = FileLoader.getFileOutputStream(FileCache
							.EBAY_REFINE_SER());
					try {
						ObjectOutputStream oos = new ObjectOutputStream(fos);
						oos.writeObject(serverReturnedRefineCategoryList);
						oos.close();
					} finally {
						fos.close();
					}

					EcommerceProductListInfo currentProductListInfo;

					if (isSearching)
						currentProductListInfo = mEBaySearchProductListInfo;
					else
						currentProductListInfo = mEBayProductListInfo;

					// currentPage here is the page that was requested. For a later page, the new
					// items are appended to the existing result and that result takes the
					// response's possibly carried-over refine settings. For page 1, the parsed
					// result replaces the existing one.
					if (currentPage > 1) {
						currentProductListInfo.setRefineSettings(productListInfo
								.getRefineSettings());

						if (productList.size() > 0)
							currentProductListInfo.appendProductList(productList);

					} else
						currentProductListInfo = productListInfo;

					if (isSearching)
						mEBaySearchProductListInfo = currentProductListInfo;
					else
						mEBayProductListInfo = currentProductListInfo;

					// Page numbers come from the reply as strings, and this call overwrites
					// currentPage and totalPageCount with the server's values.
					updateFooterStatusView(productListInfo.getCurrentPage(),
							productListInfo.getTotalPageCount());

					if (currentProductListInfo != null) {
						setAdapterToEBayMenuList(currentProductListInfo);

						ArrayList<EcommerceRefineCategory> refineSettings = currentProductListInfo
								.getRefineSettings();
						// In search mode the refine menu receives the search result's categories,
						// while requests still send the browse result's selections.
						if (refineSettings != null) {
							EcommerceRefineMenuFragment eRefinefragment = (EcommerceRefineMenuFragment) getSupportFragmentManager()
									.findFragmentByTag("root_level_refine_menu");
							if (eRefinefragment != null) {
								eRefinefragment.getRefineMenuAdapter()
										.setRefineCategoryInfo(refineSettings);
							}
						}
					}
					setHeaderButtons();
					isLoading = false;
					showLoadingView(false);
					onPullToRefreshComplete();

				} catch (JsonGenerationException e1) {
					e1.printStackTrace();
					AlertUtils.showToast(EcommerceMenuActivity.this, AlertUtils.NO_NETWORK);
					onProductListRequestFailed();
				} catch (JsonMappingException e1) {
					e1.printStackTrace();
					AlertUtils.showToast(EcommerceMenuActivity.this, AlertUtils.NO_NETWORK);
					onProductListRequestFailed();
				} catch (IOException e1) {
					e1.printStackTrace();
					AlertUtils.showToast(EcommerceMenuActivity.this, AlertUtils.NO_NETWORK);
					onProductListRequestFailed();
				}
				break;

			case HttpConnection.DID_ERROR:
				AlertUtils.showToast(EcommerceMenuActivity.this, AlertUtils.SERVER_ERROR);
				onProductListRequestFailed();
				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				AlertUtils.showToast(EcommerceMenuActivity.this, AlertUtils.NO_NETWORK);
				onProductListRequestFailed();
				break;
			}
		}
	}

	/**
	 * Clears the loading state and rolls back a failed "show more" request. Example: a tap on page
	 * 2 raised currentPage to 3; a failure returns it to 2 and the footer offers "show more"
	 * again. A failed page-1 request leaves the footer unchanged.
	 */
	private void onProductListRequestFailed() {
		isLoading = false;
		showLoadingView(false);
		onPullToRefreshComplete();
		// A failed "show more" request leaves the same page available to request again.
		if (currentPage > 1) {
			currentPage--;
			setListFooterStatus(ALCUtils.FooterStatus.LOAD_MORE_POSTS);
		}
	}

	private EBayProductListAdapter getEBayProductListAdapter() {
		// The adapter is created on first use, so this call never returns null.
		if (getListAdapter() == null)
			setListAdapter(new EBayProductListAdapter(this));

		return (EBayProductListAdapter) getListAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		super.onItemClick(l, v, position, id);

		// Footer rows and any other non-product rows are ignored.
		if (!(l.getItemAtPosition(position) instanceof EcommerceProductItem))
			return;

		Intent productDetailIntent = new Intent(this,
				EcommerceDetailActivity.class);

		productDetailIntent.putExtra("tab_name",
				getIntent().getStringExtra("tab_name"));
		productDetailIntent.putExtra("productID",
				((EcommerceProductItem) l.getItemAtPosition(position))
						.getProductId());

		final String moduleType = getIntent().getExtras().getString(
				"module_type");
		productDetailIntent.putExtra("module_type", moduleType);

		EcommerceProductListInfo eBayProductListInfo = null;
		if (isSearching)
			eBayProductListInfo = mEBaySearchProductListInfo;
		else
			eBayProductListInfo = mEBayProductListInfo;

		// The cart info is passed only once a result has loaded for the current mode.
		if (eBayProductListInfo != null)
			productDetailIntent.putExtra("shopping_cart_info",
					eBayProductListInfo.getShoppingCart());

		startActivity(productDetailIntent);
	}

	public ArrayList<EcommerceRefineCategory> getRefineSettings() {
		// A new empty list stands in before the first browse result arrives, so callers never get
		// null from that case.
		return mEBayProductListInfo != null ? mEBayProductListInfo
				.getRefineSettings() : new ArrayList<EcommerceRefineCategory>();
	}

	public void addRefineSelectedPosition(int pos) {
		mRefineSelectionStack.push(pos);
	}

	public void removeRefineSelectedPosition() {
		mRefineSelectionStack.pop();
	}

	private void updateFooterStatusView(String currPage, String pageCount) {
		// If either value is empty, paging and footer stay unchanged. Non-numeric text makes
		// parseInt throw NumberFormatException. Example: "2","5" shows "show more" and "5","5"
		// shows no more.
		if (!TextUtils.isEmpty(currPage) && !TextUtils.isEmpty(pageCount)) {
			currentPage = Integer.parseInt(currPage);
			totalPageCount = Integer.parseInt(pageCount);

			if (currentPage < totalPageCount)
				setListFooterStatus(ALCUtils.FooterStatus.LOAD_MORE_POSTS);
			else
				setListFooterStatus(ALCUtils.FooterStatus.NO_MORE_POSTS);
		}
	}

	private void setListFooterStatus(ALCUtils.FooterStatus loadType) {
		ALCUtils.debugLog(LOGID, "setArticleListFooterStatus() : " + loadType);

		ALCUtils.debugLog(LOGID, "" + mFooterView);

		mLoadingText.setVisibility(View.VISIBLE);

		switch (loadType) {
		case LOAD_MORE_POSTS:
			mFooterView.setVisibility(View.VISIBLE);
			mLoadingText.setText(ALCUtils.getResourceId("string",
					"show_more_text"));
			mLoadingSpinner.setVisibility(View.GONE);
			break;

		case LOADING_POSTS:
			mFooterView.setVisibility(View.VISIBLE);
			mLoadingText.setText(ALCUtils
					.getResourceId("string", "loading_text"));
			mLoadingSpinner.setVisibility(View.VISIBLE);
			break;

		// The footer view itself stays visible; only its text and spinner are hidden.
		case NO_MORE_POSTS:
			mLoadingText.setVisibility(View.GONE);
			mLoadingSpinner.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Reloads page 1 with the current refine selections and then toggles the sliding menu.
	 */
	public void applyRefine() {
		currentPage = 1;
		requestToGetEBayProductList(currentPage);
		toggle();
	}

	/**
	 * Appends one {"key":…, "values":[…]} object to refineArray for each category that has values
	 * and a non-empty key. "extension" categories produce no entry of their own; instead their
	 * sub-items are processed recursively into the same array.
	 */
	public void createRefineJson(JSONArray refineArray,
			ArrayList<EcommerceRefineCategory> refineSettings) {

		int refineValuesListSize = 0;
		int i = 0, j = 0;
		try {

			for (i = 0; i < refineSettings.size(); i++) {
				JSONObject subRefineObj = new JSONObject();
				JSONArray valueArray = new JSONArray();

				EcommerceRefineCategory refineCategory = refineSettings.get(i);
				String refineType = refineCategory.getType();

				if (!refineType.equals("extension")) {
					ArrayList<ECommerceRefineValue> refineValues = refineCategory.getRefineValues();
					refineValuesListSize = refineValues.size();

					if (refineValuesListSize > 0) {
						// For these types, the ids of every listed refine value are sent.
						if (refineType.equals("category")
								|| refineType.equals("single")
								|| refineType.equals("multiple")) {
							for (j = 0; j < refineValuesListSize; j++) {

								ECommerceRefineValue refineValue = refineValues.get(j);
								valueArray.put(refineValue.getId());

							}
						} else if (refineType.equals("price")) {
							// "key":"price", "values": ["USD", "11.23",
							// "65.99"]

							String minPrice = null;
							String maxPrice = null;

							for (j = 0; j < refineValuesListSize; j++) {
								ECommerceRefineValue refineValue = refineValues.get(j);

								String price = refineValue.getValue();
								// Only an id of "MinPrice", in any case, sets the minimum; any
								// other id is taken as the maximum.
								if (refineValue.getId().equalsIgnoreCase(
										"MinPrice"))
									minPrice = price;
								else
									maxPrice = price;
							}

							boolean minPriceEmpty = ALCUtils.isEmpty(minPrice);
							boolean maxPriceEmpty = ALCUtils.isEmpty(maxPrice);

							// A price category with neither bound set is skipped entirely.
							if (minPriceEmpty && maxPriceEmpty)
								continue;

							if (ALCUtils.isNotEmpty(this.currencyType))
								valueArray.put(this.currencyType);

							// When only one bound is set, the other becomes "0.0". Example: min
							// "10" with max empty gives ["10","0.0"], with the currency first if
							// one is set.
							if (minPriceEmpty)
								minPrice = "0.0";
							else if (maxPriceEmpty)
								maxPrice = "0.0";

							valueArray.put(minPrice);
							valueArray.put(maxPrice);

						} else if (refineType.equals("boolean")) {
							for (j = 0; j < refineValuesListSize; j++) {
								ECommerceRefineValue refineValue = refineValues
										.get(j);
								String toggleStatus = refineValue.getValue();

								// Only values equal to "true" are sent; false toggles are left
								// out.
								if (toggleStatus.equalsIgnoreCase("true"))
									valueArray.put(toggleStatus);
							}
						}
					}

				} else {
					ArrayList<EcommerceRefineCategory> refineCategories = refineCategory.getSubItems();
					createRefineJson(refineArray, refineCategories);
				}

				// A category whose value array is empty, or whose key is empty, adds nothing.
				if (valueArray.length() > 0) {
					String refineKey = refineCategory.getKey();

					if (ALCUtils.isNotEmpty(refineKey)) {
						subRefineObj.put("key", refineKey);
						subRefineObj.put("values", valueArray);
						refineArray.put(subRefineObj);
					}
				}

			}
		} catch (JSONException e) {
			// A JSONException stops processing the remaining categories, but entries already added
			// to refineArray stay there.
			e.printStackTrace();
		}
	}
}
