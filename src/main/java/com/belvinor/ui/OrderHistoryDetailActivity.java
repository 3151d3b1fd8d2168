/*
 * Shows the details of one order, fetched from the server by the order number passed in the
 * "order.no" intent extra. onCreate adds the layout, and setupViews looks up and styles every
 * view, hides the delivery-specific rows and sends the first request; each pull-to-refresh sends
 * the same request again. Replies come back as messages to a handler running on the UI thread,
 * which shows or hides the loading view, parses the JSON body with Jackson into an OrderComplete
 * and passes it to updateOrderHistoryDetail. That method fills in labels and values and reveals
 * either the shipping rows or the pickup rows, depending on the delivery type.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.OrderComplete;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshScrollView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.DateUtils;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The request handler is a non-static inner class that reaches into this activity's views, and
 * this annotation silences the lint warning about such handlers.
 */
@SuppressLint("HandlerLeak")
public class OrderHistoryDetailActivity extends BaseHeaderActivity {
	
	/**
	 * Tag that prefixes this class's ALCUtils.debugLog output.
	 */
	private final String LOGID = OrderHistoryDetailActivity.class.getSimpleName();
	/**
	 * Full-screen loading indicator, shown only when a request starts while the pull-to-refresh
	 * widget is not already refreshing.
	 */
	private LinearLayout mLoadingView;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private FrameLayout mainLayout;
	private ImageView orderStatusIcon;
	private ImageView barcodeImage;
	private TextView status;
	private TextView statusValue;
	private TextView orderId;
	private TextView orderIdValue;
	private TextView orderDate;
	private TextView orderDateValue;
	private TextView items;
	private TextView itemsValue;
	private TextView total;
	private TextView totalValue;
	private TextView payment;
	private TextView paymentValue;
	private TextView address;
	private TextView addressValue;
	private TextView pickupDate;
	private TextView pickupDateValue;
	private TextView branch;
	private TextView branchName;
	private TextView branchAddress;
	private TextView comments;
	private TextView commentsValue;
	
	/**
	 * Row containers whose visibility is switched as a whole; branch, address and pickup rows
	 * start hidden and are revealed only by the delivery-type branch in updateOrderHistoryDetail.
	 */
	private View statusView;
	private View orderDateView;
	private View addressView;
	private View branchView;
	private View pickupDateView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupViews calls methods on the results of findViewById straight away, so the layout
		// holding those ids has to be added before it runs.
		addActivityLayout("sub_activity_order_history_detail");
		setupViews();
	}
	
	private void setupViews() {
		// View ids are looked up by name at runtime through ALCUtils.getResourceId rather than
		// through generated resource constants, so each string must match an id in the added
		// layout.
		mainLayout = (FrameLayout)findViewById(ALCUtils.getResourceId("id", "main_layout"));
		mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);

		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(ALCUtils.getResourceId("id", "pullToRefreshScrollView1"));
		// Every pull calls the same request method, so a refresh replaces all shown values with
		// the server's latest reply.
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				requestToGetOrderHistoryDetail();
			}
		});
		
		barcodeImage = (ImageView)findViewById(ALCUtils.getResourceId("id", "barcode_image"));
		orderStatusIcon = (ImageView)findViewById(ALCUtils.getResourceId("id", "status_icon"));
		status = (TextView) findViewById(ALCUtils.getResourceId("id", "status"));
		status.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		status.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		statusValue = (TextView) findViewById(ALCUtils.getResourceId("id", "status_value"));
		statusValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		statusValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		orderDate = (TextView) findViewById(ALCUtils.getResourceId("id", "order_date"));
		orderDate.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		orderDate.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		orderDateValue = (TextView) findViewById(ALCUtils.getResourceId("id", "order_date_value"));
		orderDateValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		orderDateValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		orderId = (TextView) findViewById(ALCUtils.getResourceId("id", "orderid"));
		orderId.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		orderId.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		orderIdValue = (TextView) findViewById(ALCUtils.getResourceId("id", "orderid_value"));
		orderIdValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		orderIdValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		items = (TextView) findViewById(ALCUtils.getResourceId("id", "items"));
		items.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		items.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		itemsValue = (TextView) findViewById(ALCUtils.getResourceId("id", "items_value"));
		itemsValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		itemsValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		total = (TextView) findViewById(ALCUtils.getResourceId("id", "total"));
		total.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		total.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		totalValue = (TextView) findViewById(ALCUtils.getResourceId("id", "total_value"));
		totalValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		payment = (TextView) findViewById(ALCUtils.getResourceId("id", "payment"));
		payment.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		payment.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		paymentValue = (TextView) findViewById(ALCUtils.getResourceId("id", "payment_value"));
		paymentValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		paymentValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		address = (TextView) findViewById(ALCUtils.getResourceId("id", "address"));
		address.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		address.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		addressValue = (TextView) findViewById(ALCUtils.getResourceId("id", "address_value"));
		addressValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		addressValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		pickupDate = (TextView) findViewById(ALCUtils.getResourceId("id", "pickup_date"));
		pickupDate.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		pickupDate.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		pickupDateValue = (TextView) findViewById(ALCUtils.getResourceId("id", "pickup_date_value"));
		pickupDateValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		pickupDateValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		branch = (TextView) findViewById(ALCUtils.getResourceId("id", "branch"));
		branch.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		branch.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		branchName = (TextView) findViewById(ALCUtils.getResourceId("id", "branch_name"));
		branchName.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		branchName.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		branchAddress = (TextView) findViewById(ALCUtils.getResourceId("id", "branch_address"));
		branchAddress.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		branchAddress.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		comments = (TextView) findViewById(ALCUtils.getResourceId("id", "comments"));
		comments.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		comments.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		commentsValue = (TextView) findViewById(ALCUtils.getResourceId("id", "comments_value"));
		commentsValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		commentsValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		
		// Status and order date rows are always shown, while the three optional rows are hidden
		// here and only made visible once a reply with a matching delivery type arrives.
		statusView = (LinearLayout)findViewById(ALCUtils.getResourceId("id", "status_layout"));
		statusView.setVisibility(View.VISIBLE);
		orderDateView = (LinearLayout)findViewById(ALCUtils.getResourceId("id", "order_date_layout"));
		orderDateView.setVisibility(View.VISIBLE);
		addressView = (LinearLayout)findViewById(ALCUtils.getResourceId("id", "address_layout"));
		branchView = (LinearLayout)findViewById(ALCUtils.getResourceId("id", "branch_layout"));
		pickupDateView = (LinearLayout)findViewById(ALCUtils.getResourceId("id", "pickup_date_layout"));
		
		branchView.setVisibility(View.GONE);
		addressView.setVisibility(View.GONE);
		pickupDateView.setVisibility(View.GONE);

		mLoadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));

		// The request is sent at the end of setup because its reply writes into the views found
		// above; the result arrives later as a message to the handler.
		requestToGetOrderHistoryDetail();
		getToolbar().setHeaderTitle("Order Detail");
	}
	
	private void requestToGetOrderHistoryDetail() {
		
		ALCUtils.debugLog(LOGID, "requestToGetOrderHistoryDetail");

		// A new handler is attached before each request, so the connection returned by
		// getHttpConnection reports to a fresh OrderHistoryRequestHandler every time.
		getHttpConnection().setHandler(new OrderHistoryRequestHandler());
		// Nothing is inserted between the base URL and "v2/", so the base must end with a slash;
		// for base B, restaurant R and order N the result is
		// "Bv2/menu_order/my_orders_detail.php?rid=R&lang=eng&on=N". If the extra is missing,
		// String.format writes "null" into the query.
		String url = String.format("%sv2/menu_order/my_orders_detail.php?rid=%s&lang=eng&on=%s",
				ALCSettings.API_SERVER_URL, GlobalVariables.getInstance().getRestaurantId(), getIntent().getStringExtra("order.no"));
		getHttpConnection().get(url);
	}
	
	private void updateOrderHistoryDetail(OrderComplete orderHistoryDetail) {
		
		// Each server label replaces the layout's default text only when it is non-empty; an empty
		// or null label leaves the existing text in place.
		if(!TextUtils.isEmpty(orderHistoryDetail.getLanguage().getLabel_status())) {
			status.setText(orderHistoryDetail.getLanguage().getLabel_status());
		}
		if(!TextUtils.isEmpty(orderHistoryDetail.getLanguage().getLabel_order_no())) {
			orderId.setText(orderHistoryDetail.getLanguage().getLabel_order_no());
		}
		if(!TextUtils.isEmpty(orderHistoryDetail.getLanguage().getLabel_items())) {
			items.setText(orderHistoryDetail.getLanguage().getLabel_items());
		}
		if(!TextUtils.isEmpty(orderHistoryDetail.getLanguage().getLabel_total())) {
			total.setText(orderHistoryDetail.getLanguage().getLabel_total());
		}
		if(!TextUtils.isEmpty(orderHistoryDetail.getLanguage().getLabel_payment())) {
			payment.setText(orderHistoryDetail.getLanguage().getLabel_payment());
		}
		if(!TextUtils.isEmpty(orderHistoryDetail.getLanguage().getLabel_branch())) {
			branch.setText(orderHistoryDetail.getLanguage().getLabel_branch());
		}
		if(!TextUtils.isEmpty(orderHistoryDetail.getLanguage().getLabel_address())) {
			address.setText(orderHistoryDetail.getLanguage().getLabel_address());
		}
		
		// The icon is picked from the raw server status, before the status text may be replaced
		// below with a delivery-specific phrase.
		orderStatusIcon.setImageResource(ALCUtils.getOrderStatusIconResourceId(orderHistoryDetail.getOrderInfo().getStatus()));
		statusValue.setText(orderHistoryDetail.getOrderInfo().getStatus());
		// The server time is in seconds and is scaled to milliseconds; the 1000L literal makes the
		// product a long, so it cannot overflow int. The pattern gives a two-digit day, short
		// month name, four-digit year and a 12-hour clock with an AM/PM marker.
		orderDateValue.setText(DateUtils.getFormatedSystemTime("dd MMM yyyy, hh:mmaa", Long.valueOf(orderHistoryDetail.getOrderInfo().getOrderDatetime() * 1000L)));
		orderIdValue.setText(orderHistoryDetail.getOrderInfo().getOrderNumber());
		itemsValue.setText(orderHistoryDetail.getOrderInfo().getItemCount());
		// Currency code and price are joined by one space, so "USD" and "12.50" are shown as "USD
		// 12.50".
		totalValue.setText(String.format("%s %s", orderHistoryDetail.getOrderInfo().getCurrencyCode(), orderHistoryDetail.getOrderInfo().getTotalPrice()));
		paymentValue.setText(orderHistoryDetail.getOrderInfo().getPaymentMethod());
		commentsValue.setText(orderHistoryDetail.getOrderInfo().getComment());
		
		// If the delivery type or status is null, equalsIgnoreCase throws, and the exception is
		// only printed here, so the optional rows stay hidden and the code still goes on to load
		// the QR image below.
		try {
			
			ALCUtils.debugLog(LOGID, "delivery type is:"+orderHistoryDetail.getOrderInfo().getDeliveryType());
			
			// Matching ignores case, so "shipping" also selects this branch; any delivery type
			// other than the two checked leaves the branch, address and pickup rows hidden.
			if(orderHistoryDetail.getOrderInfo().getDeliveryType().equalsIgnoreCase("Shipping")) {
				

				// The pickup-time row is reused for the delivery time, so its label is overwritten
				// here; the pickup branch leaves the layout's label as it is.
				pickupDate.setText("Preferred Delivery Time");
				pickupDateValue.setText(DateUtils.getFormatedSystemTime("dd MMM yyyy, hh:mmaa", Long.valueOf(orderHistoryDetail.getOrderInfo().getPickupDateTime() * 1000L)));
				pickupDateView.setVisibility(View.VISIBLE);
				addressView.setVisibility(View.VISIBLE);
				addressValue.setText(orderHistoryDetail.getOrderInfo().getShippingAddress());
				
				// A status of "Ready" is reworded for the delivery type; other statuses keep the
				// server text set above.
				if(orderHistoryDetail.getOrderInfo().getStatus().equalsIgnoreCase("Ready")) {

					statusValue.setText("Delivery in progress");
				}
			}
			else if(orderHistoryDetail.getOrderInfo().getDeliveryType().equalsIgnoreCase("Pick Up")) {
				

				branchView.setVisibility(View.VISIBLE);
				pickupDateView.setVisibility(View.VISIBLE);
				pickupDateValue.setText(DateUtils.getFormatedSystemTime("dd MMM yyyy, hh:mmaa", Long.valueOf(orderHistoryDetail.getOrderInfo().getPickupDateTime() * 1000L)));
				branchName.setText(orderHistoryDetail.getOrderInfo().getBranchName());
				branchAddress.setText(orderHistoryDetail.getOrderInfo().getBranchAddress());
				
				if(orderHistoryDetail.getOrderInfo().getStatus().equalsIgnoreCase("Ready")) {
					
					statusValue.setText("Ready for Pickup");
				}			
			}		
		}
		catch(Exception e) {
			
			e.printStackTrace();
		}
		
		// The name is "rss_" followed by the order number, so order 1042 gives "rss_1042". It is
		// stored as the view's tag and also passed to the loader as the image name.
		String imageName = String.format("rss_%s", orderHistoryDetail.getOrderInfo().getOrderNumber());
		barcodeImage.setTag(imageName);
		ImageLoader.getInstance().setDefualtStub(-1);
		ImageLoader.getInstance().DisplayImage(orderHistoryDetail.getOrderInfo().getQRCode(),
				OrderHistoryDetailActivity.this,
				barcodeImage, imageName,
				new SimpleImageLoadingListener());
	}
	
	/**
	 * Switches between VISIBLE and GONE, so a hidden loading view takes no space in the layout.
	 */
	private void showLoadingView(boolean value) {
		mLoadingView.setVisibility(value ? LinearLayout.VISIBLE : LinearLayout.GONE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including returns from other screens, and sends the same tab name
		// and order number extras each time.
		GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), getIntent().getStringExtra("order.no"));
	}	
	
	/**
	 * The handler is created on the UI thread, so its messages are handled there and may touch
	 * views. DID_START starts loading, DID_ERROR means the request failed, DID_SUCCEED means finished
	 * with the body in obj, and NO_NETWORK_CONNECTIVITY means there is no network.
	 */
	private class OrderHistoryRequestHandler extends Handler {

		@Override
		public void handleMessage(Message message) {

			switch(message.what) {
			
				// Start loading
				case HttpConnection.DID_START:
				
					// While a pull-to-refresh is in progress the widget shows its own indicator,
					// so the full-screen loading view is used only for requests that start without
					// a pull, such as the first one.
					if(!mPullToRefreshScrollView.isRefreshing()) {
					
						showLoadingView(true);
					}
					break;
					
				// Request failed
				case HttpConnection.DID_ERROR:
					
					showLoadingView(false);
					showToastMessage(AlertUtils.SERVER_ERROR);
					// Every path that ends a request calls onRefreshComplete so that the pull
					// indicator stops whether the request failed, succeeded or had no network.
					mPullToRefreshScrollView.onRefreshComplete();
					break;
					
				// Finished
				case HttpConnection.DID_SUCCEED:
					
					// Get response from server and parse data
					String serverResponse = (String)message.obj;
					ALCUtils.debugLog(LOGID,"---Order History:---\n"+serverResponse+"\n---End---");
					showLoadingView(false);
					ObjectMapper mapper = new ObjectMapper();
					// Ignoring unknown properties lets the reply carry fields that OrderComplete
					// has no mapping for without failing the whole parse.
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					// This placeholder is replaced by the result of readValue; if parsing throws,
					// it is thrown away without being used.
					OrderComplete orderHistoryDetail = new OrderComplete();
					
					try {
						orderHistoryDetail = mapper.readValue(serverResponse, OrderComplete.class);
						
						// On a failed reply, the message from the server_maintenance part of the
						// reply is shown, and the views keep whatever they showed before.
						if(orderHistoryDetail.isSuccess()) {
							
							updateOrderHistoryDetail(orderHistoryDetail);
						}
						else {
							
							showToastMessage(orderHistoryDetail.getServer_maintenance().getMessage());
						}
						
						mPullToRefreshScrollView.onRefreshComplete();
						
					} catch (JsonGenerationException e) {
						showToastMessage(AlertUtils.PARSE_ERROR);
						mPullToRefreshScrollView.onRefreshComplete();
						
						e.printStackTrace();
					} catch (JsonMappingException e) {
						showToastMessage(AlertUtils.PARSE_ERROR);
						mPullToRefreshScrollView.onRefreshComplete();
						
						e.printStackTrace();
					} catch (IOException e) {
						showToastMessage(AlertUtils.PARSE_ERROR);
						mPullToRefreshScrollView.onRefreshComplete();
						
						e.printStackTrace();
					}				
					break;
					
				// No network
				case HttpConnection.NO_NETWORK_CONNECTIVITY:
					
					// The loading view is hidden and the pull indicator stopped, so the screen is
					// not left in a loading state.
					showLoadingView(false);
					showToastMessage(AlertUtils.NO_NETWORK);
					mPullToRefreshScrollView.onRefreshComplete();
					break;
					
				// Any other message code is ignored, leaving the loading and refresh indicators
				// unchanged.
				default:
					break;
			}
		}
	}
}
