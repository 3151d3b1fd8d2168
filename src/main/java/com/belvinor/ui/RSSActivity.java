/*
 * Shows one tab's RSS feed as a list, with a right slide menu of feed categories. On start it
 * applies any cached category JSON at once, then asks the server for the category list;
 * RSSLinkHandler applies the reply only when no usable cache exists or the reply differs from the
 * cached text. Applying a category list picks a category and fetches that feed on its own
 * connection; RSSInfoHandler parses the feed, puts a blank item at index 0 for the ad row and
 * hands the list to RSSAdapter. The cache flags, cacheResponse and the stored last-category
 * preference are shared by these steps and decide when loading views and alerts appear.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.RSSInfo;
import com.belvinor.parse.Rss;
import com.belvinor.parse.Tab;
import com.belvinor.rss.RssFeed;
import com.belvinor.rss.RssItem;
import com.belvinor.rss.RssReader;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.DateUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.SAXException;

@SuppressLint("HandlerLeak")
public class RSSActivity extends BaseListActivity {
	private final String LOGID = RSSActivity.class.getSimpleName();
	private AlertDialog mAlertDialog;
	private RssFeed mRssFeed;
	/**
	 * Shared-preference key holding the id of the last chosen category, written by updateRssList
	 * and getLastSelectedRssItem and read back on every category list.
	 */
	private String LAST_SELECTED_CAT_ID = "LAST_SELECTED_CAT_ID";
	/**
	 * Value returned when the key is unset; a category matches it only if its id equals this
	 * string ignoring case, so in practice the first category gets picked.
	 */
	private String DEFAULT_SELECTED_CAT_ID = "DEFAULT_SELECTED_CAT_ID\t";
	/**
	 * True only when cached JSON was read and parsed; RSSLinkHandler then compares the server
	 * reply with cacheResponse and keeps the loading view hidden.
	 */
	private boolean isCacheRssJsonFileExits = false;
	/**
	 * Set to false only by noRssLinks and never back to true in this class, so after that
	 * RSSLinkHandler's DID_START stops showing the loading view.
	 */
	private boolean isRssUrlExits = true;
	/**
	 * Cached JSON text as read in initCacheInfoIfAny, the only place it is assigned; used for the
	 * version comparison.
	 */
	private String cacheResponse = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderButtons();
	}

	/**
	 * A cache that exists but fails to parse is treated as absent, so the next server reply is
	 * applied in full and overwrites the file. A good cache goes through updateRssInfo with
	 * isInitailCache true, so the file is not rewritten and no alert is shown.
	 */
	private void initCacheInfoIfAny() {
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.RSS_JSON());
		if (cacheResponse != null) {
			isCacheRssJsonFileExits = true;
		} else {
			isCacheRssJsonFileExits = false;
		}

		if (isCacheRssJsonFileExits) {
			ALCUtils.debugLog(LOGID, "--File Already Exits in Cache--");
			RSSInfo rssInfoCache = getJSONResponseParseHandler().parseRSSResponse(cacheResponse);
			if (rssInfoCache != null) {
				updateRssInfo(cacheResponse, rssInfoCache, true);
			} else {
				isCacheRssJsonFileExits = false;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reading the cache before the request ensures the flag and cacheResponse are set before
		// RSSLinkHandler handles the reply.
		initCacheInfoIfAny();
		requestToGetRSSLink();
	}

	private void setHeaderButtons() {
		getToolbar().setToolbarRightButton1(ALCUtils.getResourceId("drawable", "btn_right_slider_new"), "Refine", new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				showRightSlideMenu();
				return true;
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		super.onItemClick(adapter, v, position, id);
		// Position 0 is the ad placeholder row; positions reported as ads by ALCUtils are skipped
		// as well.
		if (position > 0 && !ALCUtils.isAdViewSelected(position)) {
			RssItem rssItem = (RssItem) adapter.getItemAtPosition(position);
			if (ALCUtils.checkConnection(this)) {
				// Only a non-empty link opens the web view and sets the global flag; an empty or
				// null link shows an alert instead.
				if (rssItem.getLink() != null && rssItem.getLink().length() > 0) {
					String url = ((RssItem) adapter.getItemAtPosition(position)).getLink();
					ALCUtils.launchALCWebViewActivity(RSSActivity.this, url, DetailsWebViewActivity.WebViewType.RSS);
					GlobalVariables.isComingFromDetailViewFragment = true;
				} else {
					displayAlert_Positive(ALCUtils.getResourceId("string", "invalid_detail_webview"));
				}
			} else {
				getListView().setEnabled(true);
				showToastMessage(AlertUtils.NO_NETWORK);
			}
			// The page view is tracked whether or not the detail page opened.
			GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), rssItem.getTitle());
		}
	}

	/**
	 * When the chosen id differs from the stored one, the list is emptied at once so the old feed
	 * is not shown while the new one loads. Example: stored "3", chosen "5" gives an empty list, a
	 * stored "5" and a fetch of feed 5; choosing "3" again keeps the rows until the reply replaces
	 * them.
	 */
	public void updateRssList(Rss rss) {
		String previousCat = ALCUtils.getSharedPreference().getString(LAST_SELECTED_CAT_ID, DEFAULT_SELECTED_CAT_ID);
		if (!rss.getId().equalsIgnoreCase(previousCat)) {
			setAdapterToRSSList(new ArrayList<RssItem>());
		}
		ALCUtils.setStringPreference(LAST_SELECTED_CAT_ID, rss.getId());
		requestToGetRSSInfo(rss.getUrl());
	}

	/**
	 * Creates the adapter on first use, so all callers work on one instance.
	 */
	private RSSAdapter getRSSAdapter() {
		if (getListAdapter() == null) {
			setListAdapter(new RSSAdapter(this));
		}
		return (RSSAdapter) getListAdapter();
	}

	/**
	 * Hides the loading view and hands the list to the adapter by reference, so later changes to
	 * that list show up on the next refresh of the list view.
	 */
	private void setAdapterToRSSList(ArrayList<RssItem> mRSSItemList) {
		showLoadingView(false);
		getRSSAdapter().setListData(mRSSItemList);
		getRSSAdapter().notifyDataSetChanged();
	}

	/**
	 * The handler is set on the shared connection before get so the reply goes to RSSLinkHandler.
	 * Example: server base plus rid 12 and tab index 2 gives
	 * "...v2/rss.php?rid=12&api_ver=3&no=2".
	 */
	private void requestToGetRSSLink() {
		ALCUtils.debugLog(LOGID, "requestToGetRSSLink()");

		getHttpConnection().setHandler(new RSSLinkHandler());
		getHttpConnection().get(
				String.format("%sv2/rss.php?rid=%s&api_ver=3&no=%s", ALCSettings.API_SERVER_URL, GlobalVariables.getInstance()
						.getRestaurantId(), getIntent().<Tab> getParcelableExtra("key_tab").getIndex()));
	}

	private void requestToGetRSSInfo(String mRSSLink) {
		ALCUtils.debugLog(LOGID, "requestToGetRSSInfo(): " + mRSSLink);
		// Each feed request gets its own connection and RSSInfoHandler, leaving the shared
		// connection's RSSLinkHandler in place.
		HttpConnection httpConnection = new HttpConnection(RSSActivity.this);

		httpConnection.setHandler(new RSSInfoHandler());
		httpConnection.get(mRSSLink);
	}

	/**
	 * A non-empty list selects a category, fills the slide menu and fetches that feed, or calls
	 * noRssLinks if its URL is empty. An empty list clears the rows and always alerts. A null list
	 * calls noRssLinks, alerting only for a server reply.
	 */
	private void updateRssInfo(String response, RSSInfo rssInfo, boolean isInitailCache) {
		ALCUtils.debugLog(LOGID, "updateRssInfo()");
		if (!isInitailCache) {
			// Overwriting the cache file with the server response
			FileLoader.cacheJSONResponseAsFile(response, FileCache.RSS_JSON());
		}
		if (rssInfo.getRssList() != null) {
			int rssListSize = rssInfo.getRssList().size();
			if (rssListSize > 0) {
				Rss selectedRssItem = getLastSelectedRssItem(rssInfo); // (LastSelected /rssInfo.getRssList().get(0))
				String selectedURL = selectedRssItem.getUrl();
				String selectedCatId = selectedRssItem.getId();

				setRightSlideRSSInfo(selectedCatId, rssInfo.getRssList());
				if (isValidURL(selectedURL)) {
					requestToGetRSSInfo(selectedURL);
				} else {
					// During the cache load the alert is held back; the server reply that follows
					// can still raise it.
					noRssLinks(isInitailCache);
				}
			} else {
				setRightSlideRSSInfo("", rssInfo.getRssList());
				setAdapterToRSSList(new ArrayList<RssItem>());
				// Passing false means an empty category list alerts even when it came from the
				// cache.
				noRssLinks(false);
			}
		} else {
			noRssLinks(isInitailCache);
		}
	}

	/**
	 * Ends both the loading view and pull-to-refresh, so every no-link path leaves the list idle.
	 */
	private void noRssLinks(boolean isInitialCacheLoad) {
		isRssUrlExits = false;
		if (!isInitialCacheLoad) {
			displayAlert_Positive(ALCUtils.getResourceId("string", "invaild_rss_feed"));
		}
		showLoadingView(false);
		onPullToRefreshComplete();
		ALCUtils.debugLog(LOGID, "No RSS Links or Invalid Rss url");
	}

	/**
	 * Needs a non-empty list because of get(0). The match ignores case; with no match the first
	 * category wins and is stored. Example: stored "7", ids "2" and "5" returns "2" and stores
	 * "2".
	 */
	private Rss getLastSelectedRssItem(RSSInfo rssInfo) {
		String lastSelectedId = ALCUtils.getSharedPreference().getString(LAST_SELECTED_CAT_ID, DEFAULT_SELECTED_CAT_ID);
		Rss selectedRssItem = null;
		for (Rss rss : rssInfo.getRssList()) {
			if (rss.getId().equalsIgnoreCase(lastSelectedId)) {
				selectedRssItem = rss;
				break;
			}
		}
		if (selectedRssItem == null) {
			selectedRssItem = rssInfo.getRssList().get(0);
			ALCUtils.setStringPreference(LAST_SELECTED_CAT_ID, selectedRssItem.getId());
		}
		return selectedRssItem;
	}

	/**
	 * Rejects only null or empty strings; any other text counts as valid.
	 */
	private boolean isValidURL(String url) {
		return (url != null && url.length() > 0);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onRefresh(refreshView);
		// Clearing the flag makes the next server reply go to updateRssInfo without the version
		// comparison, and lets DID_START show the loading view.
		isCacheRssJsonFileExits = false;
		requestToGetRSSLink();
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		// cancel the dialog if visible to avoid android.view.WindowLeaked exceptions
		ALCUtils.debugLog(LOGID, "onPause()");
		// Only the most recently shown dialog is held, so only that one is dismissed here.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
	}

	/**
	 * The dialog is kept in mAlertDialog so onPause can dismiss it; OK simply cancels it.
	 */
	private void displayAlert_Positive(int msgResourceID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(ALCUtils.getResourceId("string", "app_name")));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(msgResourceID);
		builder.setPositiveButton(ALCUtils.getResourceId("string", "button_ok"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * Handles the reply for one feed URL. message.obj is the raw feed text on DID_SUCCEED.
	 */
	private class RSSInfoHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case HttpConnection.DID_START:
				// Unlike RSSLinkHandler, this always shows the loading view, so refreshing a feed
				// is visible even when a cache is displayed.
				RSSActivity.this.showLoadingView(true);
				break;
			case HttpConnection.DID_ERROR:
				RSSActivity.this.onPullToRefreshComplete();
				RSSActivity.this.showLoadingView(false);
				RSSActivity.this.showToastMessage(AlertUtils.SERVER_ERROR);
				break;
			case HttpConnection.DID_SUCCEED:
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---RSS---\n" + serverResponse + "\n---End---");

				// Any of the three parse failures leaves mRssFeed null, which is reported below as
				// a format error.
				try {
					mRssFeed = RssReader.read(serverResponse);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					mRssFeed = null;
				} catch (SAXException e) {
					e.printStackTrace();
					mRssFeed = null;
				} catch (IOException e) {
					e.printStackTrace();
					mRssFeed = null;
				}
				// Called before the branch so pull-to-refresh ends for both parsed and failed
				// feeds.
				RSSActivity.this.onPullToRefreshComplete();
				if (mRssFeed != null) {
					/* Placeholder item at position 0 holds the ad view */
					mRssFeed.getRssItems().add(0, new RssItem());
					// Because of the inserted placeholder, adapter position n holds feed item n-1;
					// setAdapterToRSSList also hides the loading view.
					RSSActivity.this.setAdapterToRSSList(mRssFeed.getRssItems());
				} else {
					RSSActivity.this.showLoadingView(false);
					RSSActivity.this.showToastMessage(AlertUtils.RSS_FORMAT_ERROR);
				}
				break;
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				RSSActivity.this.onPullToRefreshComplete();
				RSSActivity.this.showLoadingView(false);
				RSSActivity.this.showToastMessage(AlertUtils.NO_NETWORK);
				break;
			}
		}
	}

	/**
	 * Handles the category list JSON. message.obj is the response string on DID_SUCCEED.
	 */
	private class RSSLinkHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case HttpConnection.DID_START:
				// With a cache on screen the category list refreshes silently; onRefresh clears
				// the flag to show the loading view.
				if (isRssUrlExits && !isCacheRssJsonFileExits) {
					RSSActivity.this.showLoadingView(true);
				}
				break;
			case HttpConnection.DID_ERROR:
				RSSActivity.this.onPullToRefreshComplete();
				RSSActivity.this.showLoadingView(false);
				RSSActivity.this.showToastMessage(AlertUtils.SERVER_ERROR);
				break;
			case HttpConnection.DID_SUCCEED:
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---RSS:---\n" + serverResponse + "\n---End---");
				// A reply that cannot be parsed leaves the cache file and the current rows
				// untouched and only shows a format toast.
				RSSInfo rssInfoServer = getJSONResponseParseHandler().parseRSSResponse(serverResponse);
				if (rssInfoServer != null) {

					/* Caching RSS JSON */
					if (isCacheRssJsonFileExits) {
						// Compared against the text read in onStart; cacheResponse is not updated
						// after a new reply is written, so later replies in the same session are
						// still compared with that first text.
						if (!getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse, cacheResponse)) {
							ALCUtils.debugLog(LOGID, "---Both RSS are different---");
							/* Updating Server's Latest Response */
							updateRssInfo(serverResponse, rssInfoServer, false);
						} else {
							// Nothing is applied; the feed fetched from the cached list stays on
							// screen.
							ALCUtils.debugLog(LOGID, "---Both RSS are Same: Doing nothig---");
						}
					} else {
						ALCUtils.debugLog(LOGID, "---RSS Cache don't exits ---");
						/* Initial Version of Server's Response */
						updateRssInfo(serverResponse, rssInfoServer, false);
					}
				} else {
					RSSActivity.this.onPullToRefreshComplete();
					RSSActivity.this.showLoadingView(false);
					RSSActivity.this.showToastMessage(AlertUtils.RSS_FORMAT_ERROR);
				}
				break;
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				RSSActivity.this.onPullToRefreshComplete();
				RSSActivity.this.showLoadingView(false);
				RSSActivity.this.showToastMessage(AlertUtils.NO_NETWORK);
				break;
			}
		}
	}

	/**
	 * Serves two row kinds by position: row 0 is the ad container, every other row shows an
	 * RssItem. Data comes only from setListData.
	 */
	public class RSSAdapter extends BaseAdapter {
		private ArrayList<RssItem> mRSSItemList;
		private LayoutInflater inflater = null;
		private Activity activity;

		public RSSAdapter(Activity activity) {
			this.activity = activity;
			inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setListData(ArrayList<RssItem> rssItemList) {
			mRSSItemList = rssItemList;
		}

		@Override
		public int getCount() {
			// Without data the list has no rows, so getView is not called before setListData.
			return mRSSItemList != null ? mRSSItemList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mRSSItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public TextView rssTitle;
			public TextView rssDescription;
			public TextView rssDate;
			public ImageView rssThumb;
			public LinearLayout rss_thumbnail_layer;
			public LinearLayout adViewContainer;
		}

		@Override
		public int getItemViewType(int position) {
			// The row kind depends on position alone, so it depends on RSSInfoHandler putting a
			// placeholder at index 0; an empty list has no rows and no ad.
			return (position == 0) ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			// Two kinds let the ListView recycle each kind separately, so a reused view always
			// carries a holder of the matching kind.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflate only if there is no view:
			ViewHolder holder;

			final int type = getItemViewType(position);
			// A new holder fills only the fields of its own kind; the others stay null.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case 0:
					convertView = inflater.inflate(ALCUtils.getResourceId("layout", "rss_list_item"), null);
					holder.rssTitle = (TextView) convertView.findViewById(ALCUtils.getResourceId("id", "rss_title"));
					holder.rssDescription = (TextView) convertView.findViewById(ALCUtils.getResourceId("id", "rss_description"));
					holder.rssDate = (TextView) convertView.findViewById(ALCUtils.getResourceId("id", "rss_date"));
					holder.rssThumb = (ImageView) convertView.findViewById(ALCUtils.getResourceId("id", "rss_thumbnail"));
					holder.rss_thumbnail_layer = (LinearLayout) convertView.findViewById(ALCUtils.getResourceId("id", "rss_thumbnail_layer"));

					break;
				case 1:
					convertView = inflater.inflate(ALCUtils.getResourceId("layout", "adview"), null);
					holder.adViewContainer = (LinearLayout) convertView.findViewById(ALCUtils.getResourceId("id", "adview_container"));

					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			switch (type) {
			case 0:
				final RssItem mRssItem = mRSSItemList.get(position);

				if (mRssItem.getThumbnail() != null) {
					// A thumbnail is shown only when it is non-empty and does not end in ".mp3":
					// "a.jpg" shows the image with the date centred, "ep.mp3" hides it and
					// left-aligns the date.
					if (mRssItem.getThumbnail().length() > 0 && !mRssItem.getThumbnail().endsWith(".mp3")) {
						holder.rss_thumbnail_layer.setVisibility(View.VISIBLE);

						ImageLoader.getInstance().setDefualtStub(-1);
						final Bitmap loadingThumb = GlobalVariables.getInstance().getLoadingThumbImage();
						// Cache file name is "rss_" plus the name FileCache derives from the
						// thumbnail URL plus ".png".
						String rssImageName = String.format("rss_%s.png", FileCache.createRssFileName(mRssItem.getThumbnail()));
						// Reset first so a recycled row does not keep the previous item's image;
						// the loading bitmap replaces it while the file is not yet cached.
						holder.rssThumb.setImageResource(ALCUtils.getResourceId("drawable", "ic_blank_img"));
						if (!ImageLoader.getInstance().isFileExits(rssImageName) && loadingThumb != null) {
							holder.rssThumb.setImageBitmap(loadingThumb);
						}
						/* Tag marks which image this view expects */
						holder.rssThumb.setTag(rssImageName);
						ImageLoader.getInstance().DisplayImage(mRssItem.getThumbnail(), activity, holder.rssThumb, rssImageName,
								new SimpleImageLoadingListener());
						holder.rssDate.setGravity(Gravity.CENTER_HORIZONTAL);
					} else {
						holder.rss_thumbnail_layer.setVisibility(View.GONE);
						holder.rssDate.setGravity(Gravity.LEFT);
					}
				} else {
					holder.rss_thumbnail_layer.setVisibility(View.GONE);
					holder.rssDate.setGravity(Gravity.LEFT);
				}

				holder.rssTitle.setText(mRssItem.getTitle());
				holder.rssTitle.setTextColor((ALCSettings.TITLE_FONT_COLOR));
				holder.rssTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
				holder.rssTitle.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

				/* Strip any tags from the Description or Content field */
				if (mRssItem.getDescription() != null) {
					// Description is used before content; the lazy pattern drops each tag, even
					// across newlines, e.g. "<p>Hi <b>there</b></p>" becomes "Hi there".
					holder.rssDescription.setText(mRssItem.getDescription().replaceAll("<(.|\n)*?>", "").trim());
				} else if (mRssItem.getContent() != null) {
					holder.rssDescription.setText(mRssItem.getContent().replaceAll("<(.|\n)*?>", "").trim());
				} else {
					holder.rssDescription.setText("");
				}

				holder.rssDescription.setTextColor((ALCSettings.DESCRIPTION_FONT_COLOR));
				holder.rssDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
				holder.rssDescription.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

				holder.rssDate.setText(getDateString(mRssItem.getPubDate()));
				holder.rssDate.setTextColor((ALCSettings.DESCRIPTION_FONT_COLOR));
				holder.rssDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
				break;

			case 1:
				/* Ads are shown only when enabled in the settings */
				if (ALCSettings.ADMOB_TO_SHOW.equalsIgnoreCase("1")) {
					// The ad is created and requested only once per container; a recycled ad row
					// keeps its loaded AdView.
					if (holder.adViewContainer.getChildCount() == 0) {
						final AdView adView = new AdView(activity);
						adView.setAdSize(AdSize.SMART_BANNER);
						adView.setAdUnitId(ALCSettings.ADMOB_ID);

						/* Placing the adview into the container */
						holder.adViewContainer.addView(adView);

						AdRequest adRequest = new AdRequest.Builder().build();
						adView.loadAd(adRequest);
					}
				} else {
					// With ads off, the row stays in the list but its container is hidden.
					holder.adViewContainer.setVisibility(View.GONE);
				}

				break;
			}
			return convertView;
		}

		@SuppressLint("SimpleDateFormat")
		private String getDateString(Date pubDate) {
			try {
				String dateString = "";
				if (pubDate != null) {
					dateString = DateUtils.systemFormatDate(pubDate);
					/* Check Current Date */
					String todayDateStr = DateUtils.systemFormatDate(new Date());

					if (todayDateStr.equals(dateString)) {
						SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");
						dateString = dateFormat.format(pubDate);
					}
				}
				return dateString;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					return "";
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return "";
		}
	}

}
