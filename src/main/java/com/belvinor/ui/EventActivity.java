/*
 * Shows the restaurant's events in a pull-to-refresh list, drawing a cached JSON response first
 * and then checking the server for a newer version. onCreate loads the cache and sends a version
 * request. EventsVersionRequestHandler compares the server's answer with the cached response. If
 * they differ, or no usable cache exists, it sends a full events request handled by
 * EventsRequestHandler, which parses, caches and shows the list. mEventInfo and
 * isCacheEventJsonFileExits carry state between these steps, and every handler path ends in
 * showDetailForScannedItem, which may open one event's detail screen.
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
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Event;
import com.belvinor.parse.EventInfo;
import com.belvinor.parse.Tab;
import com.belvinor.ui.adapter.EventAdapter;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.util.ArrayList;

/**
 * UI for Event Tab, Extends {@link BaseListActivity}.
 * 
 */
@SuppressLint("HandlerLeak")
public class EventActivity extends BaseListActivity {

	private static String LOGID = EventActivity.class.getSimpleName();
	private String cacheResponse = null; 
	/**
	 * True only when a cached response was read and parsed; it lets the version check skip the
	 * full fetch and keeps failure toasts silent.
	 */
	private boolean isCacheEventJsonFileExits = false;
	/**
	 * Events currently shown; stays null until a cached or server response parses.
	 */
	private EventInfo mEventInfo;
	
	/** 
	 * Called when the activity is first created. 
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setEmptyText(getString(ALCUtils.getResourceId("string", "no_events_mssg")));
		// The cache is read before the request is sent, so a cached list can appear while the
		// network call runs.
		initCacheInfoIfAny();
		requestToGetEventsVersionForRestaurantID();
	}
	
	
	private void initCacheInfoIfAny() {
		showLoadingView(true);
		// Reading event cache response if any
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.EVENT_JSON());
		isCacheEventJsonFileExits = cacheResponse != null? true: false;
		
		if (isCacheEventJsonFileExits) {
			ALCUtils.debugLog(LOGID, "--- Cache Events Load ---");
			//Parsing the cache events response
			mEventInfo = getJSONResponseParseHandler().parseEventResponse(cacheResponse);
			// A cache file that fails to parse is treated as absent, so the version check will
			// fetch the full list.
			if (mEventInfo != null)
				setAdapterToEventList();
			else
				isCacheEventJsonFileExits = false;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		
		// Row 0 is never opened as an event, just as the scanned-item lookup starts at index 1.
		if (position > 0 && !ALCUtils.isAdViewSelected(position) ) {
			Event event = (Event)parent.getItemAtPosition(position);
			onPullToRefreshComplete();
			startEventDetailForEvent(event);
		}
	}

	private void setAdapterToEventList() {
		showLoadingView(false);
		getEventAdapter().setListData(mEventInfo.getEventsList());
		getEventAdapter().notifyDataSetChanged();
		// The empty text stays unless there is more than one entry, so a list of size 1 (only its
		// first row) counts as empty.
		if (mEventInfo.getEventsList().size() > 1) {
			showEmptyTextView(false);
		} else {
			showEmptyTextView(true);
		}
	}
	
	/**
	 * The adapter is created on first use, so the cache path and the server path fill the same
	 * instance.
	 */
	private EventAdapter getEventAdapter() {
		if(getListAdapter() == null) {
			setListAdapter(new EventAdapter(this));
		}
		return (EventAdapter)getListAdapter();
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onRefresh(refreshView);
		// With the flag cleared, a successful version reply always leads to a full fetch, and
		// failures show a toast.
		isCacheEventJsonFileExits = false;
		requestToGetEventsVersionForRestaurantID();
	}
	
	// Fetching the server version for given restaurant ID
	private void requestToGetEventsVersionForRestaurantID() {
		ALCUtils.debugLog(LOGID, "requestToGetEventsVersionForRestaurantID()");
		
		getHttpConnection().setHandler(new EventsVersionRequestHandler());
		// The intent must carry a Tab under "key_tab"; its index fills the no parameter, and ver=T
		// asks only for the version.
		getHttpConnection().get(String.format("%sv2/events.php?rid=%s&ver=T&api_ver=3&no=%s", ALCSettings.API_SERVER_URL, GlobalVariables.getInstance().getRestaurantId(), ((Tab) getIntent().getParcelableExtra("key_tab")).getIndex()));
	}
	
	// Fetching the events info for given restaurant ID
	private void requestToGetEventsForRestaurantID() {
		ALCUtils.debugLog(LOGID, "requestToGetEventsForRestaurantID()");

		// A separate connection is used here, leaving the shared one bound to the version handler.
		HttpConnection httpConnection = new HttpConnection(this);
		httpConnection.setHandler(new EventsRequestHandler());
		httpConnection.get(String.format("%sv2/events.php?rid=%s&api_ver=3&no=%s", ALCSettings.API_SERVER_URL, GlobalVariables.getInstance().getRestaurantId(), ((Tab)getIntent().getParcelableExtra("key_tab")).getIndex()));
	}

	private class EventsVersionRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Request succeeded
			case HttpConnection.DID_SUCCEED: {
				String response = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---SUCCESS Events Version: Response Start---\n" + response+ "\n---Response End---");

				if(isCacheEventJsonFileExits) {
					ALCUtils.debugLog(LOGID,  "---File already exits in Cache---");
					// A differing version replaces the cached list with a fresh download; a
					// matching one keeps what is shown.
					if(!getJSONResponseParseHandler().isServerAndCacheVersionSame(response,cacheResponse)) {
						ALCUtils.debugLog(LOGID,  "---Both version's are not same---");
						requestToGetEventsForRestaurantID();
					}
					else {
						ALCUtils.debugLog(LOGID,  "---Both version's are same---");
						showLoadingView(false);
						showDetailForScannedItem();
					}
				}else {
					ALCUtils.debugLog(LOGID,  "---File not exits in cache---");
					requestToGetEventsForRestaurantID();
				}

				
			}
				break;
				
			// Request failed
			case HttpConnection.DID_ERROR:
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				onPullToRefreshComplete();
				showLoadingView(false);
				// While a cached list is on screen a failure stays silent; DID_ERROR shows the
				// SERVER_ERROR toast and NO_NETWORK_CONNECTIVITY shows NO_NETWORK.
				if (!isCacheEventJsonFileExits)
					showToastMessage(msg.what == HttpConnection.DID_ERROR ? AlertUtils.SERVER_ERROR : AlertUtils.NO_NETWORK);
				
				showDetailForScannedItem();
				break;
			default:
				break;
			}
		}
	}
	
	private class EventsRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Request succeeded
			case HttpConnection.DID_SUCCEED: {
				String response = (String) msg.obj;
				// Parsing comes first so only a response that parses is written to the cache, and
				// a bad reply never overwrites a good file.
				mEventInfo = getJSONResponseParseHandler().parseEventResponse(response);
				ALCUtils.debugLog(LOGID, "---SUCCESS Events: Response Start---\n" + response+ "\n---Response End---");
				if (mEventInfo != null) {
					FileLoader.cacheJSONResponseAsFile(response, FileCache.EVENT_JSON());
					setAdapterToEventList();
					showDetailForScannedItem();
				}
				else {
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
					showLoadingView(false);
				}
				// The refresh indicator is stopped after both a parsed and an unparsable response.
				onPullToRefreshComplete();
			}
				break;
			// Request failed
			case HttpConnection.DID_ERROR:
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				onPullToRefreshComplete();
				showLoadingView(false);
				if (!isCacheEventJsonFileExits)
					showToastMessage(msg.what == HttpConnection.DID_ERROR ? AlertUtils.SERVER_ERROR : AlertUtils.NO_NETWORK);
				showDetailForScannedItem();
				break;
			default:
				break;
			}
		}
	}
	
	private void startEventDetailForEvent(Event selected_Event) {
		// The tab name from this screen's intent is forwarded along with the chosen event.
		Intent intent = new Intent(this, EventDetailActivity.class);
		intent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
		intent.putExtra("event.key", selected_Event);
		startActivity(intent);
	}
	
	/**
	 * Automatically opens the Particular news of events,
	 * based on the Scanned Item Id which is passed by
	 * Scanning of a qrcode.
	 * 
	 */
	private void showDetailForScannedItem() {
		String currentItemId = GlobalVariables.getInstance().getScannedItemId();
		// A null ID means no scan is pending, so nothing happens.
		if (currentItemId != null) {
			
			// Without a connection the scanned ID is discarded after a toast rather than kept for
			// a later response.
			if (ALCUtils.checkConnection(this)) {
				boolean isScannedItemFound = false;
				if (mEventInfo != null) {
					ArrayList<Event> list = mEventInfo.getEventsList();
					// The first matching event wins, and the match ignores case, so a scanned
					// "a12" opens an event whose news ID is "A12".
					for (int i=1; i<list.size(); i++) {
						Event event = mEventInfo.getEventsList().get(i);
						if (event.getNewsID().equalsIgnoreCase(currentItemId)) {
							startEventDetailForEvent(list.get(i));
							isScannedItemFound = true;
							break;
						}
					}
				}
				// The scanned ID is cleared whether or not a match was found, so later responses
				// do not reopen it.
				if (!isScannedItemFound)
					ALCUtils.debugLog(LOGID, "Scanned Item Not Found");

				// Resetting the scan item id.
				GlobalVariables.getInstance().setScannedItemId(null);
			}
			else {
				showToastMessage(AlertUtils.NO_NETWORK);
				// Resetting the scan item id.
				GlobalVariables.getInstance().setScannedItemId(null);
			}
			
		}
	}
	
}
