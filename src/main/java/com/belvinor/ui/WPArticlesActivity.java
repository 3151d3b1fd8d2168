package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Article;
import com.belvinor.parse.ArticlesInfo;
import com.belvinor.parse.WPAPI;
import com.belvinor.parse.WPArticlesParser;
import com.belvinor.ui.adapter.ArticlesAdapter;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * WPArticlesActivity Class
 * 
 * This is the tab-activity, which display the list of articles. List of articles will be displayed
 * by getting JSON object from server.
 * 
 * Article List can be also filtered by selecting another category from the category
 * view(Right side).
 * 
 * Provision to display the categories at the Right side of tab activity.
 * 
 * By clicking the footer ("show more text") more articles will be added to current list.
 * 
 * To set Search button and to display search view. When search button is clicked need to display
 * search activity, to get search response from server
 * 
 * Download WP APIs JSON from server and check new WP APIs JSON and cache WP APIs JSON's server url.
 * Download will be done every time, when tab opens. If there is change in server url, the latest
 * articles are loaded from server.
 */
@SuppressLint("HandlerLeak")
public class WPArticlesActivity extends BaseListActivity {

	/**
	 * Tag for debug logging.
	 */
	private static final String LOGID = WPArticlesActivity.class.getSimpleName();
	public static final String SEARCH_API = "search_api";
	/**
	 * Footer states passed to setArticleListFooterStatus.
	 */
	public static final int LOAD_MORE_ARTICLES = 0, LOADING_ARTICLES = 1, NO_MORE_ARTICLES = 2;
	/**
	 * articlesCurrentPage is the next page to request once a page has loaded. articlesTotalPages
	 * is taken from each parsed response.
	 */
	private int articlesCurrentPage = 1, articlesTotalPages = 0;
	/**
	 * "_LATEST_ARTICLES_" selects the latest-articles endpoint instead of a category endpoint, and
	 * matches the id given to the "Latest" menu entry.
	 */
	private String currentCategoryID = "_LATEST_ARTICLES_", 
			cacheWPAPIResponse = null,
			cacheArticleResponse = null;
	private View mFooterView;
	private TextView mArticleLoadingText;
	private ProgressBar mArticleLoadingSpinner;
	private WPAPI mWPAPI;
	private ArticlesInfo mArticlesInfo;
	private List<HashMap<String, String>> mArticleCategoryList;
	private List<Article> mArticleList;
	/**
	 * isFromFooterClick marks a "show more" request, so failures keep the list instead of falling
	 * back to the cache.
	 */
	private boolean isFromFooterClick = false, 
					isArticlesLoading = false, 
					isCacheWPAPIJsonFileExits = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getListView().setDivider(null);
		getListView().setDividerHeight(0);

		// Empty List Text
		setEmptyText(getString(ALCUtils.getResourceId("string", "no_articles_mssg")));

		// Article List Footer View
		mFooterView = getLayoutInflater().inflate(
				ALCUtils.getResourceId("layout", "list_show_more_footer"), null, false);
		// On older platform versions ListView accepts footers only before an adapter is set, so
		// this runs before setAdatperToArticleList.
		getListView().addFooterView(mFooterView, null, true);
		mArticleLoadingSpinner = (ProgressBar) mFooterView.findViewById(ALCUtils.getResourceId("id",
				"loading_spinner"));
		mArticleLoadingSpinner.setVisibility(View.GONE);
		mArticleLoadingText = (TextView) mFooterView.findViewById(ALCUtils.getResourceId("id",
				"footer_text"));
		mArticleLoadingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		mFooterView.setOnClickListener(new OnViewClickListener());

		// Initialize Category List
		mArticleCategoryList = new ArrayList<HashMap<String, String>>();

		// This creates mArticleList, which resetArticleList clears next, so the order of these two
		// calls matters.
		setAdatperToArticleList();

		resetArticleList();

		// With a cached WPAPI, articles are requested at once while requestToGetWPAPIs below
		// checks the server for a changed URL.
		initCacheInfoIfAny();
		
		requestToGetWPAPIs();
		
		setHeaderButtons();		
	}
	
	/**
	 * Need to set two buttons. One is for search option and other one is to
	 * display categories.
	 */
	private void setHeaderButtons() {
		/*
		 * get category button
		 */
		getToolbar().setToolbarRightButton1(
				ALCUtils.getResourceId("drawable", "btn_right_slider"), "Categories",
							new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				showRightSlideMenu();
				return true;
			}
		});
		
		/*
		 * get search button
		 */
		getToolbar().setToolbarRightButton2(
				ALCUtils.getResourceId("drawable", "btn_search_new"), "Search",
							new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				onSearchFieldClick();
				return true;
			}
		});
	}
	
	/**
	 * Here we are checking the existence of cached WPAPI(i.e. WordPress server
	 * API response from the server). Cached response will be read as string
	 * format and parsed. If it exists, the articles of the current category
	 * are requested right away.
	 */
	private void initCacheInfoIfAny() {
		showLoadingView(true);
		cacheWPAPIResponse = FileLoader
				.getCacheJSONResponseFileAsString(FileCache.WPAPI_JSON());
		if (!TextUtils.isEmpty(cacheWPAPIResponse)) {
			isCacheWPAPIJsonFileExits = true;
			ALCUtils.debugLog(LOGID, "--File Already Exits in Cache--");

			mWPAPI = getJSONResponseParseHandler().parseWPAPIsResponse(
					cacheWPAPIResponse);

			// Set Cached WPAPI in GlobalVariables class for another class reference.
			GlobalVariables.getInstance().setWPAPIs(mWPAPI);
			
			requestToGetArticlesByCategory(currentCategoryID, articlesCurrentPage);
		} else {
			isCacheWPAPIJsonFileExits = false;
		}
	}

	/**
	 * Creates the article list and hands it to the adapter
	 */
	private void setAdatperToArticleList() {
		ALCUtils.debugLog(LOGID, "setAdatperToArticleList()");

		// The adapter holds this same list instance, so later add and clear calls only need
		// notifyDataSetChanged.
		mArticleList = new ArrayList<Article>();
		getArticlesAdapter().setListData(mArticleList);
		getArticlesAdapter().setAdapterType(ArticlesAdapter.AdapterType.ARTICLE);
		getArticlesAdapter().notifyDataSetChanged();
	}

	/**
	 * Returns the list adapter, creating it on first use
	 */
	private ArticlesAdapter getArticlesAdapter() {
		if (getListAdapter() == null) {
			setListAdapter(new ArticlesAdapter(this));
		}

		return (ArticlesAdapter) getListAdapter();
	}

	/**
	 * Reseting the article list
	 */
	private void resetArticleList() {
		ALCUtils.debugLog(LOGID, "resetArticleList()");

		mArticleList.clear();
		// After every reset the list holds one blank Article. Fetched pages are appended after it.
		mArticleList.add(new Article());
		getArticlesAdapter().notifyDataSetChanged();

		/*
		 * Set footer status to no more articles, if we load the articles with 1st page
		 */
		setArticleListFooterStatus(NO_MORE_ARTICLES);
		showLoadingView(true);
	}

	/**
	 * On pull to refresh, the WPAPI Json webservice response is requested again and the
	 * articles are reloaded starting from the first page.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onRefresh(refreshView);
		articlesCurrentPage = 1;
		
		/*
		 * Set file exists flag as false, because to get the article list
		 * from server, not from the cache.
		 */
		isCacheWPAPIJsonFileExits = false;
		
		// To get server version from server.
		requestToGetWPAPIs();
	}

	/**
	 * On clicking article list item Detail View will called. This is coming from Super class
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position,
			long id) {
		super.onItemClick(parent, v, position, id);

		GlobalVariables.isComingFromDetailViewFragment = true;
		
		onPullToRefreshComplete();

		Intent wpArticleDetailIntent = new Intent(WPArticlesActivity.this,
				WPArticleDetailActivity.class);
		wpArticleDetailIntent.putExtra("tab_name", getIntent().getStringExtra(
				"tab_name"));
		// Read through parent so the position is resolved by the adapter the list actually holds.
		wpArticleDetailIntent.putExtra("article.key", (Article) parent
				.getItemAtPosition(position));
		startActivity(wpArticleDetailIntent);
	}

	/**
	 * When user selects any category from right side menu. Here we will get the selected category
	 * menu id and finally made the web service request to load corresponding articles.
	 */
	public void updateWPList(HashMap<String, String> wpCategory) {
		// The key matches the one set in addLatestArticleIntoCategories and the parsed categories.
		String selectedCategoryID = wpCategory.get("categoryID");
		currentCategoryID = selectedCategoryID;
		articlesCurrentPage = 1;
		// The list is cleared before the request, so the new category's first page replaces the
		// old articles.
		resetArticleList();
		requestToGetArticlesByCategory(selectedCategoryID, articlesCurrentPage);
	}
	
	public void onSearchFieldClick() {
		onPullToRefreshComplete();
		GlobalVariables.isComingFromDetailViewFragment = true;
		Intent mSearchIntent = new Intent(WPArticlesActivity.this,
				WPArticleSearchActivity.class);
		mSearchIntent.putExtra("tab_name", getIntent().getStringExtra(
				"tab_name"));
		if (mWPAPI != null) {
			mSearchIntent.putExtra(SEARCH_API, mWPAPI.getServer()
					+ mWPAPI.getSearch());
		} else {
			mSearchIntent.putExtra("SEARCH_API", "");
		}
		// Request code 1. onActivityResult only logs the result.
		startActivityForResult(mSearchIntent, 1);
	}

	/**
	 * using HttpConnection Send Request to get WPAPI JSON Object
	 * 
	 */
	private void requestToGetWPAPIs() {
		ALCUtils.debugLog(LOGID, "requestToGetWPAPIs()");
		HttpConnection mHttpConnection = new HttpConnection(new WPAPIsHandler(), this);
		// API_SERVER_URL must end with a path separator, because "v2/..." is appended directly to
		// it.
		mHttpConnection.get(String.format(String.format("%sv2/wordpress.php?rid=%s",
				ALCSettings.API_SERVER_URL,
				GlobalVariables.getInstance().getRestaurantId())));
	}

	/**
	 * Request to get Article List Based on CategoryID
	 */
	private void requestToGetArticlesByCategory(String categoryID, int pageNo) {
		ALCUtils.debugLog(LOGID, "requestToGetArticlesByCategory(): " + categoryID + "/"
				+ articlesCurrentPage);
		HttpConnection mHttpConnection = new HttpConnection(new ArticleByCategoryHandler(), this);
		// isArticlesLoading is set only when a URL can be built. Without a WPAPI an empty URL is
		// passed instead.
		if (mWPAPI != null) {
			isArticlesLoading = true;
			String wpURL;
			// The latest pattern takes only the page number. The category pattern takes the
			// category id, then the page, e.g. ("5", 2).
			if (categoryID.equalsIgnoreCase("_LATEST_ARTICLES_")) {
				wpURL = String.format(String.format(mWPAPI.getServer() + mWPAPI.getLatest(), pageNo));
			} else {
				wpURL = String.format(mWPAPI.getServer() + mWPAPI.getArticles(), categoryID, pageNo);
			}
			mHttpConnection.get(wpURL);
		} else {
			mHttpConnection.get("");
		}
	}

	/**
	 * When we get any changes in WPAPI JSON Object We will cache this file and get recent articles
	 * from server
	 */
	private void updateWPAPIs(String sResponse, WPAPI sWPAPI) {
		ALCUtils.debugLog(LOGID, "updateWPAPIs() ");

		// Cache WPAPIs JSON
		FileLoader.cacheJSONResponseAsFile(sResponse, FileCache.WPAPI_JSON());

		// Set Cached WPAPI in GlobalVariables class for another class reference.
		GlobalVariables.getInstance().setWPAPIs(sWPAPI);

		mWPAPI = sWPAPI;
		// This uses the current category and page as they are. Callers that need a fresh start
		// reset them first.
		requestToGetArticlesByCategory(currentCategoryID, articlesCurrentPage);
	}

	/**
	 * In case of Connection error or Exception we will check for cached file
	 */
	private void updateArticlesListWithCacheData() {
		cacheArticleResponse = FileLoader
				.getCacheJSONResponseFileAsString(FileCache.ARTICLE_XML());
		// Only the first page is ever cached, so this fallback can show at most page one. A failed
		// parse leaves the list unchanged.
		if (cacheArticleResponse != null) {

			mArticlesInfo = WPArticlesParser.parseArticles(cacheArticleResponse, this);
			if (mArticlesInfo.isSuccess()) {

				// Parse categories from response
				mArticleCategoryList = WPArticlesParser.parseArticleCategories(cacheArticleResponse);

				// Set Latest As default categrory
				addLatestArticleIntoCategories();

				// Set Initial Category Info
				setRightSlideWPInfo(mArticlesInfo.getCategoryId(), mArticleCategoryList);

				updateArticlesList();
			}
		}
	}

	/**
	 * When we got Article List Web Service Response We will parse corresponding response and update
	 * list
	 */
	private void updateArticlesList() {
		ALCUtils.debugLog(LOGID, "updateArticlesList()");

		articlesTotalPages = mArticlesInfo.getMaximumNoPages();

		if (mArticleList != null && mArticlesInfo.getArticleList().size() > 0) {

			showEmptyTextView(false);

			for (Article a : mArticlesInfo.getArticleList()) {
				mArticleList.add(a);
			}
			getArticlesAdapter().notifyDataSetChanged();

			isArticlesLoading = false;

			// Worked example with 3 total pages: page 1 loads and the counter becomes 2 (show
			// more). Page 2 loads and it becomes 3. Page 3 loads, 3 == 3, and the footer hides.
			if (articlesTotalPages > articlesCurrentPage) {
				articlesCurrentPage++;
				setArticleListFooterStatus(LOAD_MORE_ARTICLES);
			} else if (articlesTotalPages == articlesCurrentPage) {
				setArticleListFooterStatus(NO_MORE_ARTICLES);
			}
		} else if (getArticlesAdapter().getCount() <= 1) {
			showEmptyTextView(true);
			setArticleListFooterStatus(NO_MORE_ARTICLES);
		}

		ALCUtils.debugLog(LOGID, "totalPages : " + articlesTotalPages + " , currentPage : "
				+ articlesCurrentPage);
	}

	public void onShowWpCategoryMenuClick(View v) {
		onPullToRefreshComplete();
	}

	/**
	 * We can set three different status to Article List Footer
	 */
	private void setArticleListFooterStatus(int status) {
		ALCUtils.debugLog(LOGID, "setArticleListFooterStatus() : " + status);
		// NO_MORE_ARTICLES hides the whole footer, so this visible text only shows for the other
		// states.
		mArticleLoadingText.setVisibility(View.VISIBLE);
		switch (status) {
		case LOAD_MORE_ARTICLES:
			mFooterView.setVisibility(View.VISIBLE);
			// The footer click handler compares the displayed text with this string, so this text
			// decides whether a click loads more.
			mArticleLoadingText.setText(ALCUtils.getResourceId("string", "show_more_text"));
			mArticleLoadingSpinner.setVisibility(View.GONE);
			break;

		case LOADING_ARTICLES:
			mFooterView.setVisibility(View.VISIBLE);
			mArticleLoadingText.setText(ALCUtils.getResourceId("string", "loading_text"));
			mArticleLoadingSpinner.setVisibility(View.VISIBLE);
			break;

		case NO_MORE_ARTICLES:
			mFooterView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Adding Latests as category manually, and other Categories we will get Category List using
	 * parser
	 */
	private void addLatestArticleIntoCategories() {
		HashMap<String, String> category = new HashMap<String, String>();
		category.put("categoryName", "Latest");
		category.put("categoryID", "_LATEST_ARTICLES_");
		// Inserted at index 0 after every parse, so "Latest" is always the first category.
		mArticleCategoryList.add(0, category);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ALCUtils.debugLog(LOGID, "onActivityResult()");
	}

	/**
	 * Call Back method for getting Article List based on Category ID
	 */
	private class ArticleByCategoryHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// request succeeded
			case HttpConnection.DID_SUCCEED:
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Article:---\n" + serverResponse + "\n---End---");
				mArticlesInfo = WPArticlesParser.parseArticles(serverResponse, WPArticlesActivity.this);
				if (mArticlesInfo != null) {
					if (mArticlesInfo.isSuccess()) {

						/*
						 * To clear articles list, if we get success response for corresponding
						 * pull to refresh request.
						 */
						if (getPullToRefreshListView().isRefreshing()) {
							articlesCurrentPage = 1;
							resetArticleList();
							onPullToRefreshComplete();
						}

						// To parse categories
						mArticleCategoryList = WPArticlesParser.parseArticleCategories(serverResponse);

						// Set Latest As default categrory
						addLatestArticleIntoCategories();

						// Set selected categrory
						setRightSlideWPInfo(mArticlesInfo.getCategoryId(), mArticleCategoryList);

						// Cached first articles list page as file. 
						if (articlesCurrentPage == 1) {
							FileLoader.cacheJSONResponseAsFile(serverResponse, FileCache.ARTICLE_XML());
						}

						updateArticlesList();
					} else {
						/*
						 * If currentCategoryID is not latest articles, then again call the web service
						 * to get the articles list respect to the latest category ID. 
						 */
						if (currentCategoryID != "_LATEST_ARTICLES_") {
							// The list is not reset here. The latest articles are appended to what
							// the list already holds.
							showToastMessage(mArticlesInfo.getErrorMessage() + ". Loading Latest articles.");
							currentCategoryID = "_LATEST_ARTICLES_";
							articlesCurrentPage = 1;
							requestToGetArticlesByCategory(currentCategoryID, articlesCurrentPage);
						} else {
							showToastMessage(mArticlesInfo.getErrorMessage());
							isArticlesLoading = false;
							if (isFromFooterClick) {
								setArticleListFooterStatus(LOAD_MORE_ARTICLES);
							}

							// To parse categories
							mArticleCategoryList = WPArticlesParser
									.parseArticleCategories(serverResponse);

							// Set Latest As default categrory
							addLatestArticleIntoCategories();

							// Set selected categrory
							setRightSlideWPInfo(mArticlesInfo.getCategoryId(), mArticleCategoryList);
						}
					}
					// The loading view is hidden even while the fallback request above is still
					// pending.
					showLoadingView(false);
					isFromFooterClick = false;
				} else {
					showLoadingView(false);
					onPullToRefreshComplete();
				}
				break;
			// request failed
			case HttpConnection.DID_ERROR:
				ALCUtils.debugLog(LOGID, "---DID_ERROR---");

				// A refresh or a "show more" failure keeps the current list. Only the initial load
				// falls back to the cached first page.
				if (getPullToRefreshListView().isRefreshing()) {
					onPullToRefreshComplete();
				} else if (!isFromFooterClick) {
					updateArticlesListWithCacheData();
				}

				// No toast when mWPAPI is null, i.e. for the empty-URL request.
				if (mWPAPI != null) {
					showToastMessage(AlertUtils.SERVER_ERROR);
				}
				if (isFromFooterClick) {
					// This restores "show more" so the user can retry the same page.
					setArticleListFooterStatus(LOAD_MORE_ARTICLES);
				}

				isArticlesLoading = false;
				isFromFooterClick = false;
				showLoadingView(false);
				break;

			// no network connectivity
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				ALCUtils.debugLog(LOGID, "---NO_NETWORK_CONNECTIVITY---");
				if (getPullToRefreshListView().isRefreshing()) {
					onPullToRefreshComplete();
				} else if (!isFromFooterClick) {
					updateArticlesListWithCacheData();
				}

				showToastMessage(AlertUtils.NO_NETWORK);
				if (isFromFooterClick) {
					setArticleListFooterStatus(LOAD_MORE_ARTICLES);
				}

				isArticlesLoading = false;
				isFromFooterClick = false;
				showLoadingView(false);
				break;
			}
		}
	}

	/**
	 * Call Back method for getting WPAPIs
	 */
	private class WPAPIsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// request succeeded
			case HttpConnection.DID_SUCCEED:
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---WPAPI:---\n" + serverResponse + "\n---End---");

				WPAPI serverWPAPI = getJSONResponseParseHandler().parseWPAPIsResponse(
						serverResponse);
				if (serverWPAPI != null) {

					// An empty server URL means no article endpoint can be built.
					if (serverWPAPI.getServer().length() > 0) {
						/*
						 * To check any server url changes in web service response. If both versions
						 * are different, need to send article list request with latest category ID
						 * to load recent articles list from server.
						 * 
						 * If there is no change in version and if we done pull to refresh, then
						 * send the article list request with current category ID to load
						 * recent articles.
						 */
						if (isCacheWPAPIJsonFileExits) {
							// mWPAPI here is the cached one. Articles were already requested with
							// it in initCacheInfoIfAny.
							if (!serverWPAPI.getServer().equalsIgnoreCase(mWPAPI.getServer())) {
								ALCUtils.debugLog(LOGID, "WP server api is changed");

								currentCategoryID = "_LATEST_ARTICLES_";
								articlesCurrentPage = 1;

								// The list is cleared before the request so the old endpoint's
								// articles are not mixed with the new ones.
								resetArticleList();

								updateWPAPIs(serverResponse, serverWPAPI);
							} else {
								ALCUtils.debugLog(LOGID, "Both version's are same");
								// Without a refresh nothing more is requested, because the cached
								// WPAPI already loaded the articles.
								if (getPullToRefreshListView().isRefreshing()) {
									updateWPAPIs(serverResponse, serverWPAPI);
								}
							}
						} else {
							ALCUtils.debugLog(LOGID, "WP cache doesn't exits");
							updateWPAPIs(serverResponse, serverWPAPI);
						}
					} else {
						ALCUtils.debugLog(LOGID, "No WP server url");
						showToastMessage(getString(ALCUtils
								.getResourceId("string", "invaild_wp_url")));
						showLoadingView(false);
						onPullToRefreshComplete();
					}
				} else {
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
					showLoadingView(false);
					onPullToRefreshComplete();
				}
				break;

			// request failed
			case HttpConnection.DID_ERROR:
				showToastMessage(AlertUtils.SERVER_ERROR);
				showLoadingView(false);
				onPullToRefreshComplete();
				break;

			// no network connectivity
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				showToastMessage(AlertUtils.NO_NETWORK);
				showLoadingView(false);
				onPullToRefreshComplete();
				break;
			}
		}
	}

	/**
	 * Click Listener for Article List Footer
	 */
	private class OnViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The listener is attached only to the footer. This check keeps it inert for any other
			// view.
			if (v == mFooterView) {
				ALCUtils.debugLog(LOGID, "Footer Click()");

				String footerText = mArticleLoadingText.getText().toString();
				if (footerText.equalsIgnoreCase(getString(ALCUtils.getResourceId("string",
						"show_more_text")))) {
					// This prevents overlapping page requests that would append the same page
					// twice.
					if (!isArticlesLoading) {
						setArticleListFooterStatus(LOADING_ARTICLES);
						isFromFooterClick = true;
						requestToGetArticlesByCategory(currentCategoryID,
								articlesCurrentPage);
					}
				}
			}
		}
	}
}
