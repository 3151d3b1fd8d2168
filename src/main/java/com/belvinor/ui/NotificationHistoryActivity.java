/*
 * Shows the notification history list, cache first. onCreate renders any cached JSON, then
 * requests fresh data. The handler re-renders and rewrites the cache only when there was no usable
 * cache or the server version differs. initCacheInfoIfAny must run before the request because the
 * handler reads the cached text and the flag it sets. A header toggle subscribes or unsubscribes
 * push notifications through Parse callbacks. Pull-to-refresh clears the cache flag so the next
 * successful response is always shown and stored.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Notification;
import com.belvinor.ui.adapter.NotificationHistoryAdapter;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.parse.ParseException;
import com.parse.SaveCallback;

@SuppressLint("HandlerLeak")
public class NotificationHistoryActivity extends BaseListActivity {
	
	/**
	 * Tag values written on the toggle once a subscribe or unsubscribe is confirmed.
	 */
	private static final int STATE_OFF = 2;
	private static final int STATE_ON = 1;
	
	private static String LOGID = NotificationHistoryActivity.class.getSimpleName();
	
	/**
	 * True only when cached JSON was read and parsed. It decides whether DID_START shows the
	 * spinner and whether a success is compared against the cache.
	 */
	private boolean isCacheNotificationJsonFileExits = false;

	private View mVLineView;
	private String cacheResponse = null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPushNotificationBar();
		mVLineView =(View) findViewById(ALCUtils.getResourceId("id", "notification_vline"));
		mVLineView.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		// An alpha of 135 out of 255 leaves the line's background about 53% opaque.
		mVLineView.getBackground().setAlpha(135);
		setEmptyViewImage("table_no_push2x");
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		initCacheInfoIfAny();
		// Demo apps always start with the toggle off. The state is set before setHeaderButtons
		// attaches the change listener, so this initial setChecked does not trigger a subscribe or
		// unsubscribe.
		if(!ALCSettings.IS_DEMO_APP &&isAppSubscribedToPushNotification()) {
			initPushToggleState(true);
		} else {
			initPushToggleState(false);
		}
		requestToGetNotificationHistory();
		setHeaderButtons();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Clears the Notification badge and its preference every time the screen becomes visible.
		updateBadge(0, "Notification");
		ALCUtils.setBooleanPreference("notification_badge_required", false);
		refreshTabForBadge();
	}

	private void initCacheInfoIfAny() {
		// The spinner is hidden here only if the cache parses. Otherwise it stays up until the
		// HTTP handler hides it.
		showLoadingView(true);
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.NOTIFICATION_JSON());
		
		if(cacheResponse != null) {
			isCacheNotificationJsonFileExits = true;
		} else {
			isCacheNotificationJsonFileExits = false;
		}
		if(isCacheNotificationJsonFileExits) {
			ALCUtils.debugLog(LOGID, "--File Already Exits in Cache--");
			Notification cacheNotification = getJSONResponseParseHandler().parseNotificationHistory(cacheResponse);
			if(cacheNotification != null) {
				setAdapterToNotificationList(cacheNotification);
			} else {
				// An unparsable cache is treated as absent, so the server response is always
				// rendered and overwrites it.
				isCacheNotificationJsonFileExits = false;
			}
		}
	}

	private void setHeaderButtons() {
		
		getPushToggleButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onPushToggleClick(isChecked);
			}
		});
	}

	private void setAdapterToNotificationList(Notification mNotification) {
		
		ALCUtils.debugLog(LOGID, "setAdapterToNotificationList()");
		
		showLoadingView(false);
		
		// An empty list shows the empty image and hides the vertical line; only a non-empty list
		// is handed to the adapter.
		if(mNotification.getNotificationList().size() > 0) {
			mVLineView.setVisibility(View.VISIBLE);
			getNotificationHistoryAdapter().setListData(mNotification.getNotificationList());
			getNotificationHistoryAdapter().notifyDataSetChanged();
			showEmptyImageView(false);
		} else {
			showEmptyImageView(true);
			mVLineView.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates the adapter lazily on first use and then returns the same instance.
	 */
	private NotificationHistoryAdapter getNotificationHistoryAdapter() {
		
		if(getListAdapter() == null) {
			setListAdapter(new NotificationHistoryAdapter(this));
		}
		return (NotificationHistoryAdapter)getListAdapter();
	}

	private void requestToGetNotificationHistory() {
		
		ALCUtils.debugLog(LOGID, "requestToGetNotificationHistory()");
		// The handler is installed before get is issued, so this request's messages are delivered
		// to NotificationRequestHandler.
		getHttpConnection().setHandler(new NotificationRequestHandler());
		getHttpConnection().get(String.format("%sv2/notification_history.php?rid=%s",
						ALCSettings.API_SERVER_URL , GlobalVariables.getInstance().getRestaurantId()));
	}
	
	private class NotificationRequestHandler extends Handler {
	
		public void handleMessage(Message message) {
			
			switch (message.what) {
			
			case HttpConnection.DID_START: {
				
				// When cached rows are already on screen, the request runs without a spinner.
				if(!isCacheNotificationJsonFileExits) {
					showLoadingView(true);
				}
				break;
			}
			case HttpConnection.DID_ERROR: {
				
				onPullToRefreshComplete();
				showLoadingView(false);
				AlertUtils.showToast(NotificationHistoryActivity.this, AlertUtils.SERVER_ERROR);
				break;
			}
			case HttpConnection.DID_SUCCEED: {
				
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Notification:---\n" + serverResponse + "\n---End---");
				showLoadingView(false);
				Notification notification = getJSONResponseParseHandler().parseNotificationHistory(serverResponse);
				if(notification != null) {
				
				// With a cache, the list is re-rendered and re-cached only if the versions differ.
				// When they match, nothing changes and the refresh is not ended here; a
				// pull-to-refresh clears the flag first, so it always takes the no-cache branch
				// below.
				if(isCacheNotificationJsonFileExits) {
					if(!getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse, cacheResponse)) {
						ALCUtils.debugLog(LOGID, "--Both version are not same--");
							updateNotificationHistory(serverResponse, notification);
						} else {
							ALCUtils.debugLog(LOGID, "--Both version are same--");
						}
					} else {
						ALCUtils.debugLog(LOGID, "--File doesn't exits in cache--");
							onPullToRefreshComplete();						
							updateNotificationHistory(serverResponse, notification);
						}
					} else {
						// An invalid response leaves the current list and the cache file
						// untouched.
						ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
						onPullToRefreshComplete();
					}
				break;
			}
			
			case HttpConnection.NO_NETWORK_CONNECTIVITY: {
				
				onPullToRefreshComplete();
				showLoadingView(false);
				AlertUtils.showToast(NotificationHistoryActivity.this, AlertUtils.NO_NETWORK);
				break;
			}
			}
		}
	};
	
	/**
	 * Renders first, then writes the raw response to the file that initCacheInfoIfAny reads next
	 * time.
	 */
	private void updateNotificationHistory(final String mServerResponse, Notification notificationObj) {
		setAdapterToNotificationList(notificationObj);
		FileLoader.cacheJSONResponseAsFile(mServerResponse, FileCache.NOTIFICATION_JSON());
	}
	
	private void onPushToggleClick(final boolean isOn) {
		
		if(isOn) {
			// The toggle is disabled while the Parse call runs and re-enabled in the callback
			// whatever the outcome.
			getPushToggleButton().setEnabled(false);
			
			subscribePushNotification(new SaveCallback() {
				
				@Override
				public void done(ParseException e) {
					if(e == null ) {
						getPushToggleButton().setTag(STATE_ON);
					} else if(e.getCode() == -1) {
						AlertUtils.showToast(NotificationHistoryActivity.this, "App ID and client key missing");
						getPushToggleButton().setTag(STATE_OFF);
						getPushToggleButton().setChecked(false);
					}
					getPushToggleButton().setEnabled(true);
				
				}
			});
		} else {
			getPushToggleButton().setEnabled(false);
			unSubscribePushNotification(new SaveCallback() {
				
				@Override
				public void done(ParseException e) {
					// On failure the tag keeps its previous value while the toggle stays off.
					if(e == null) {
						getPushToggleButton().setTag(STATE_OFF);
					}	
					getPushToggleButton().setEnabled(true);
				}
			});
		}
	}
	
	private void initPushToggleState(boolean isOn) {
		getPushToggleButton().setChecked(isOn);
	}

	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		super.onRefresh(refreshView);
		// Clearing the flag sends the next success through the no-cache branch. That branch always
		// re-renders, rewrites the cache and ends the refresh animation.
		isCacheNotificationJsonFileExits = false;
		requestToGetNotificationHistory();
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
	}

}
