/*
 * Shows a tab's list of links (phone, email, map, website) and opens the matching action on tap. A
 * cached JSON copy is parsed and shown first, then a server request is made, and LinksHandler
 * receives its progress messages. A successful reply replaces the list and the cache only when
 * there was no usable cache or its version differs from the server's. Pull-to-refresh clears the
 * cache flag so the next reply is always applied.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.LinksInfo;
import com.belvinor.parse.Tab;
import com.belvinor.ui.adapter.LinksAdapter;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.ShareUtils;

import java.util.ArrayList;

/**
 * @category LinksActivity Class to handle Links tab click information.
 */
@SuppressLint("HandlerLeak")
public class LinksActivity extends BaseListActivity {

	private final String LOGID = LinksActivity.class.getSimpleName();
	/**
	 * Link type values, compared case-insensitively with Tab.getType() in onItemClick; a type
	 * matching none of them opens nothing.
	 */
	private static final String LINK_TYPE_PHONE = "Phone";
	private static final String LINK_TYPE_EMAIL = "Email";
	private static final String LINK_TYPE_MAP = "Map";
	private static final String LINK_TYPE_WEB = "Website";
	private LinksInfo mLinksInfo;
	private ArrayList<Tab> mLinksList;
	/**
	 * Extra keys under which the map screen receives the link's title and target.
	 */
	public static final String TITLE = "title";
	public static final String ADDRESS = "address";

	/**
	 * The cached JSON is kept so a later server reply can be version-compared against it.
	 */
	private String cacheResponse;
	/**
	 * True only while a cached response exists and parsed successfully. It controls whether
	 * DID_START shows the loader and whether a server reply is version-checked or applied
	 * directly.
	 */
	private boolean isCacheLinksJsonFileExits = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setEmptyText("No Items Added");
		// The cache is loaded before the request starts, so stored links appear immediately while
		// the server is contacted.
		initCacheInfoIfAny();
		requestToGetLinks();
	}

	/**
	 * Load JSON response from cache if any
	 */
	private void initCacheInfoIfAny() {
		showLoadingView(true);
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.LINKS_JSON());
		if (cacheResponse != null) {
			isCacheLinksJsonFileExits = true;
		} else {
			isCacheLinksJsonFileExits = false;
		}
		if (isCacheLinksJsonFileExits) {
			ALCUtils.debugLog(LOGID, "--- Cache Links Load ---");
			mLinksInfo = getJSONResponseParseHandler().parseLinksInfoResponse(cacheResponse);
			if (mLinksInfo != null) {
				setLinksInfoAdapter();
			} else {
				// An unparsable cache is treated as absent, so the next valid server reply is
				// applied and overwrites it.
				isCacheLinksJsonFileExits = false;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		super.onItemClick(adapterView, view, position, id);
		// Both global flags are set before any branch, including when the type matches nothing.
		GlobalVariables.isComingFromDetailViewFragment = true;
		GlobalVariables.isComingFromDetailView = true;
		Tab tab = (Tab) adapterView.getItemAtPosition(position);
		ShareUtils mShareContactUtils = new ShareUtils(this);
		if (tab.getType().equalsIgnoreCase(LINK_TYPE_EMAIL)) {
			mShareContactUtils.openEmailView(tab.getTarget(), "", "", "", "");
		} else if (tab.getType().equalsIgnoreCase(LINK_TYPE_PHONE)) {
			mShareContactUtils.openPhoneDialer(tab.getTarget());
		} else if (tab.getType().equalsIgnoreCase(LINK_TYPE_WEB)) {
			ALCUtils.launchALCWebViewActivity(this, tab.getTarget(), DetailsWebViewActivity.WebViewType.TWITTER);
		} else if (tab.getType().equalsIgnoreCase(LINK_TYPE_MAP)) {
			Intent mLinksLocationIntent = new Intent(this, BasicMapActivity.class);
			mLinksLocationIntent.putExtra("type", "Links");
			mLinksLocationIntent.putExtra(TITLE, tab.getTitle());
			mLinksLocationIntent.putExtra(ADDRESS, tab.getTarget());
			startActivity(mLinksLocationIntent);
		}
				
		//Google Analytics
		GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), String.format("%s %s", tab.getType(), tab.getTarget()));
	}

	/** Which is used to return adapter instance for links */
	private LinksAdapter getLinksAdapter() {
		if (getListAdapter() == null) {
			setListAdapter(new LinksAdapter(this));
		}
		return (LinksAdapter) getListAdapter();
	}

	/** Setting values to list & adapters */
	private void setLinksInfoAdapter() {
		ALCUtils.debugLog(LOGID, "setLinksInfoAdapter()");
		showLoadingView(false);
		mLinksList = mLinksInfo.getLinksList();
		// An empty list shows the empty text ("No Items Added") instead; the adapter is not given
		// new data in that case.
		if (mLinksList.size() > 0) {
			showEmptyTextView(false);
			getLinksAdapter().setListData(mLinksList);
			getLinksAdapter().notifyDataSetChanged();
		} else {
			showEmptyTextView(true);
		}

	}

	/**
	 * Handler which receives status updates of the links request
	 */
	private class LinksHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case HttpConnection.DID_START:
				// The loader appears only when no cached list is already on screen.
				if (!isCacheLinksJsonFileExits) {
					showLoadingView(true);
				}
				break;
			case HttpConnection.DID_ERROR:
				onPullToRefreshComplete();
				showLoadingView(false);
				showToastMessage(AlertUtils.SERVER_ERROR);
				break;

			case HttpConnection.DID_SUCCEED:
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Links---\n" + serverResponse + "\n---End---");
				showLoadingView(false);
				LinksInfo linksInfo = getJSONResponseParseHandler().parseLinksInfoResponse(serverResponse);
				if (linksInfo != null) {
					// With a cache, the list and cache change only when the server's version
					// differs, and pull-to-refresh is not completed here. Refreshes avoid this
					// branch because onRefresh resets the flag.
					if (isCacheLinksJsonFileExits) {
						ALCUtils.debugLog(LOGID, "---File already exits in Cache---");
						boolean isVersionSame = getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse, cacheResponse);
						if (!isVersionSame) {
							ALCUtils.debugLog(LOGID, "---Both version's are not same---");
							updateLinksInfo(serverResponse, linksInfo);
						} else {
							ALCUtils.debugLog(LOGID, "---Both version's are same---");
						}
					} else {
						ALCUtils.debugLog(LOGID, "---File not exits in cache---");
						onPullToRefreshComplete();
						updateLinksInfo(serverResponse, linksInfo);
					}
				} else {
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
					onPullToRefreshComplete();
				}
				break;
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				onPullToRefreshComplete();
				showLoadingView(false);
				showToastMessage(AlertUtils.NO_NETWORK);
				break;
			}
		}

	}

	/** Requesting server to update Links Info. */
	private void requestToGetLinks() {
		ALCUtils.debugLog(LOGID, "requestToGetLinks()");
		// The handler is installed before get() is called so that every status message, including
		// DID_START, reaches it.
		getHttpConnection().setHandler(new LinksHandler());
		final Tab tab = ((Tab) getIntent().getParcelableExtra("key_tab"));
		// Requests the v2/links.php path under API_SERVER_URL with the restaurant id as rid and
		// the tab's index as no. The intent must carry a "key_tab" Tab extra.
		getHttpConnection().get(String.format("%sv2/links.php?rid=%s&no=%s", ALCSettings.API_SERVER_URL, GlobalVariables.getInstance().getRestaurantId(), tab.getIndex()));
	}

	/**
	 * To store the json response in cache and to update the latest links info.
	 * 
	 * @param mServerResponse
	 * @param linksInfoObj
	 */
	private void updateLinksInfo(String mServerResponse, LinksInfo linksInfoObj) {
		ALCUtils.debugLog(LOGID, "updateLinksInfo()");
		// The raw reply is written to the cache first, so the next launch's cached copy matches
		// what is shown and its version is compared from there.
		FileLoader.cacheJSONResponseAsFile(mServerResponse, FileCache.LINKS_JSON());
		mLinksInfo = linksInfoObj;
		setLinksInfoAdapter();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onRefresh(refreshView);
		// Clearing the flag makes the next successful reply skip the version check, update the
		// list and complete the pull-to-refresh.
		isCacheLinksJsonFileExits = false;
		requestToGetLinks();
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
	}
}
