/*
 * Shows this device's order history for the current restaurant as a paged list, fetched page by
 * page from the menu-order API. A first page loads on creation when the list is empty,
 * pull-to-refresh reloads from page zero, and the footer's show-more label requests the next page.
 * OrderHistoryRequestHandler drives the loading views and parses each JSON reply into an
 * OrderHistory, which updateOrderHistory merges into the adapter and uses to set the footer state.
 * The click handler and the response handler share currentPage, isListLoading and
 * isComingFromShowMoreClick, which lets a failed show-more request be undone.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.OrderHistory;
import com.belvinor.parse.OrderHistoryItem;
import com.belvinor.ui.adapter.OrderHistoryAdapter;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.ALCUtils.FooterStatus;
import com.belvinor.util.AlertUtils;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

@SuppressLint("HandlerLeak")
public class OrderHistoryActivity extends BaseListActivity {
	public static final String KEY_ORDER_NO = "order.no";
	private static String LOGID = OrderHistoryActivity.class.getSimpleName();
	private View mFooterMainLayout;
	private TextView mLoadingText;
	private View mFooterView;
	private ProgressBar mLoadingSpinner;
	/**
	 * Zero-based index of the last page shown; set from the server reply, and advanced before a
	 * show-more request is sent.
	 */
	private int currentPage = 0;
	/**
	 * Zero-based index of the final page, one less than the server's page total.
	 */
	private int totalNumberOfPages = 0;
	/**
	 * True from request start until its reply is handled; blocks repeated show-more requests.
	 */
	private boolean isListLoading = false;
	/**
	 * Marks that the pending request came from a show-more click, so an error knows to undo the
	 * page increment.
	 */
	private boolean isComingFromShowMoreClick = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
	}

	private void setupViews() {
		getListView().setDivider(
				new ColorDrawable(ALCSettings.MENU_CATEGORY_BG_COLOR));
		getListView().setDividerHeight(1);
		// Alpha 127 of 255 draws the divider at about half opacity.
		getListView().getDivider().setAlpha(127);

		// --Footer---
		setEmptyText("No Order History");
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFooterView = mInflater.inflate(ALCUtils.getResourceId("layout",
				"list_show_more_footer"), null, false);
		mLoadingSpinner = (ProgressBar) mFooterView.findViewById(ALCUtils
				.getResourceId("id", "loading_spinner"));
		mLoadingSpinner.setVisibility(View.GONE);
		mLoadingText = (TextView) mFooterView.findViewById(ALCUtils
				.getResourceId("id", "footer_text"));
		mLoadingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		mFooterMainLayout = (LinearLayout) mFooterView.findViewById(ALCUtils
				.getResourceId("id", "footer_layout"));
		// The footer is added here, before getOrderHistoryAdapter first sets the list adapter;
		// updateOrderHistory later removes and re-adds it as the list empties and fills.
		getListView().addFooterView(mFooterView, null, true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getListView().setFooterDividersEnabled(false);
		}

		// Click on Footer
		mFooterMainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ALCUtils.debugLog(LOGID, "Footer Click()");
				String footerText = mLoadingText.getText().toString();
				// Acts only while the footer shows the show-more label, which setListFooterStatus
				// sets for LOAD_MORE_POSTS; the loading flag stops a second request while one is
				// pending.
				if (footerText.equalsIgnoreCase(getString(ALCUtils
						.getResourceId("string", "show_more_text")))) {
					if (isListLoading == false) {
						setListFooterStatus(FooterStatus.LOADING_POSTS);
						GAUtils.trackEvent(getIntent()
								.getStringExtra("tab_name"),
								"Load More Posts");
						// The page is advanced before the reply arrives; updateFooterOnError steps
						// it back if the request fails.
						currentPage++;
						isComingFromShowMoreClick = true;
						requestToGetOrderHistory(currentPage);
					}
				}
			}
		});

		// Loads page zero only when the adapter has no rows, and this call also creates the
		// adapter.
		if (getOrderHistoryAdapter().getCount() == 0) {
			requestToGetOrderHistory(currentPage);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		Intent orderHistoryIntent = new Intent(this,
				OrderHistoryDetailActivity.class);
		orderHistoryIntent.putExtra(KEY_ORDER_NO,
				((OrderHistoryItem) parent.getItemAtPosition(position))
						.getOrderNumber());
		orderHistoryIntent
				.putExtra("tab_type", getIntent().getStringExtra("tab_type"));
		orderHistoryIntent
				.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
		startActivity(orderHistoryIntent);
	}

	private void requestToGetOrderHistory(int pageNumber) {
		// A new handler is attached to the shared connection before every request, so its replies
		// reach OrderHistoryRequestHandler.
		getHttpConnection().setHandler(new OrderHistoryRequestHandler());
		getHttpConnection()
				.get(String
						.format("%sv2/menu_order/my_orders.php?rid=%s&udid=%s&pg=%d&lang=eng",
								ALCSettings.API_SERVER_URL,
								GlobalVariables.getInstance().getRestaurantId(),
								ALCUtils.getDeviceID(), pageNumber));
	}

	private class OrderHistoryRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_START:
				isListLoading = true;
				// The full loading view appears only for a first-page load that is not a
				// pull-to-refresh.
				if (currentPage == 0
						&& !getPullToRefreshListView().isRefreshing()) {
					showLoadingView(true);
				}
				break;
			case HttpConnection.DID_SUCCEED:
				String response = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Order History:---\n" + response
						+ "\n---End---");
				showLoadingView(false);
				ObjectMapper mapper = new ObjectMapper();
				OrderHistory orderHistory = new OrderHistory();
				try {
					// Unknown JSON fields are ignored instead of failing the whole parse.
					mapper.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					orderHistory = mapper.readValue(response,
							OrderHistory.class);
					// A maintenance flag in a valid reply is handled like an error: any show-more
					// increment is undone and the server's message is shown.
					if (!orderHistory.getServer_maintenance().isStatus()) {
						updateOrderHistory(orderHistory);
					} else {
						isListLoading = false;
						updateFooterOnError();
						showToastMessage(orderHistory.getServer_maintenance()
								.getMessage());
					}
				} catch (JsonGenerationException e) {
					// The two Jackson exceptions are subclasses of IOException, so all three
					// catches treat a parse failure the same way.
					e.printStackTrace();
					updateFooterOnError();
				} catch (JsonMappingException e) {
					e.printStackTrace();
					updateFooterOnError();
				} catch (IOException e) {
					e.printStackTrace();
					updateFooterOnError();
				}
				// Ends a pull-to-refresh whether or not the reply parsed.
				if (getPullToRefreshListView().isRefreshing()) {
					onPullToRefreshComplete();
				}
				break;
			case HttpConnection.DID_ERROR:
				// Error and no-network replies differ only in the toast text.
				isListLoading = false;
				onPullToRefreshComplete();
				showLoadingView(false);
				updateFooterOnError();
				showToastMessage(AlertUtils.SERVER_ERROR);
				break;
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				isListLoading = false;
				onPullToRefreshComplete();
				showLoadingView(false);
				updateFooterOnError();
				showToastMessage(AlertUtils.NO_NETWORK);
				break;
			default:
				break;
			}
		}
	}

	private void updateOrderHistory(OrderHistory orderHistory) {
		// A reply for page zero replaces the list, which is how pull-to-refresh drops old rows.
		if (orderHistory.getCurrent_page() == 0) {
			getOrderHistoryAdapter().clearOrderHistoryList();
			getOrderHistoryAdapter().notifyDataSetChanged();
		}
		isComingFromShowMoreClick = false;
		if (orderHistory.getItems().size() > 0) {
			showEmptyTextView(false);
			if (getListView().getFooterViewsCount() == 0) {
				getListView().addFooterView(mFooterView, null, true);
			}
			currentPage = orderHistory.getCurrent_page();
			// Example: a total of 3 pages gives last index 2, so page 1 keeps the show-more footer
			// and page 2 switches to no more.
			totalNumberOfPages = orderHistory.getTotalPageNumber() - 1;
			if (currentPage < totalNumberOfPages) {
				setListFooterStatus(FooterStatus.LOAD_MORE_POSTS);
			} else {
				setListFooterStatus(FooterStatus.NO_MORE_POSTS);
			}
			for (OrderHistoryItem item : orderHistory.getItems()) {
				getOrderHistoryAdapter().addOrderHistoryItem(item);
			}
			getOrderHistoryAdapter().notifyDataSetChanged();
		} else {
			// An empty reply with no rows shown swaps the footer for the empty text; an empty
			// later page only ends paging.
			if (getOrderHistoryAdapter().getCount() == 0) {
				showEmptyTextView(true);
				if (getListView().getFooterViewsCount() == 1) {
					getListView().removeFooterView(mFooterView);
				}
			} else {
				setListFooterStatus(FooterStatus.NO_MORE_POSTS);
			}
		}
		isListLoading = false;
	}

	private void updateFooterOnError() {
		isListLoading = false;
		// Only a show-more request is rolled back. For example, currentPage 3 after the click
		// returns to 2 and the footer offers show more again, while a failed first load or refresh
		// leaves currentPage unchanged.
		if (isComingFromShowMoreClick) {
			currentPage--;
			isComingFromShowMoreClick = false;
			setListFooterStatus(FooterStatus.LOAD_MORE_POSTS);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onRefresh(refreshView);
		// Restarting at page zero makes updateOrderHistory clear the list when the reply arrives.
		currentPage = 0;
		requestToGetOrderHistory(currentPage);
	}

	private OrderHistoryAdapter getOrderHistoryAdapter() {
		// Created lazily on first use, so later calls return the same adapter.
		if (getListAdapter() == null) {
			setListAdapter(new OrderHistoryAdapter(this));
		}
		return (OrderHistoryAdapter) getListAdapter();
	}

	/**
	 * Set list footer status
	 * 
	 * @param loadType
	 *            Footer loading status type
	 */
	private void setListFooterStatus(FooterStatus loadType) {
		ALCUtils.debugLog(LOGID, "setArticleListFooterStatus() : " + loadType);
		// The label is made visible first because NO_MORE_POSTS hides it; that case leaves the
		// footer view itself visible.
		mLoadingText.setVisibility(View.VISIBLE);
		switch (loadType) {
		case LOAD_MORE_POSTS:
			mFooterView.setVisibility(View.VISIBLE);
			mLoadingText.setText(ALCUtils
					.getResourceId("string", "show_more_text"));
			mLoadingSpinner.setVisibility(View.GONE);
			break;
		case LOADING_POSTS:
			mFooterView.setVisibility(View.VISIBLE);
			mLoadingText.setText(ALCUtils.getResourceId("string",
					"loading_text"));
			mLoadingSpinner.setVisibility(View.VISIBLE);
			break;
		case NO_MORE_POSTS:
			mLoadingText.setVisibility(View.GONE);
			mLoadingSpinner.setVisibility(View.GONE);
			break;
		}
	}

}
