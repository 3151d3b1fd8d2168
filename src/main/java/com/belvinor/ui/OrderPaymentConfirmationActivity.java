/*
 * Shows the receipt for one placed order: its number, QR code, date, item count, total, payment
 * method, comments and delivery details, using labels supplied by the server where present. Order
 * data either arrives ready in the launching intent or is fetched by order number, with the reply
 * parsed in an inner Handler. In both cases it ends up in mOrderComplete, which
 * updateOrderDetailViews renders. The shopping bag and order are kept across recreation through
 * the saved instance state. Closing, going back or opening order history each first clears the
 * cached shopping bag, then navigates elsewhere.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.OrderComplete;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.parse.Tab;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.DateUtils;
import com.belvinor.util.MenuOrderCache;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class OrderPaymentConfirmationActivity extends BaseMenuOrderActivity {
	private static final String LOGID = OrderPaymentConfirmationActivity.class.getSimpleName();

	private TextView orderId, orderIdValue, orderDate, orderDateValue, items, itemsValue, total, totalValue, payment,
			paymentValue, branch, branchName, branchAddress, address, addressValue, pickupDate, pickupDateValue,
			comments, commentsValue;
	private ImageView barcodeImage;

	private View addressView, pickupDateView, branchView;
	private OrderComplete mOrderComplete;
	private ShoppingBag mShoppingBag;

	/**
	 * Tells setupViews where the order comes from: PAYMENT_CONFORMATION expects an OrderComplete
	 * extra, while ORDER_DETAIL expects an "order.no" extra and loads the order from the server.
	 */
	public static enum EntryType {
		PAYMENT_CONFORMATION, ORDER_DETAIL
	}

	private EntryType mEntryType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setupViews because, on a fresh launch, setupViews switches on it. A missing
		// extra gives null, and switching on a null enum throws NullPointerException.
		mEntryType = (EntryType) getIntent().getSerializableExtra("EntryType");
		setupViews(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
		// Saving both parcelables lets a recreated activity redraw without a second server
		// request.
		outState.putParcelable("shoppingBag", mShoppingBag);
		outState.putParcelable("orderComplete", mOrderComplete);
		outState.putSerializable("EntryType", mEntryType);
		super.onSaveInstanceState(outState);
	}

	public void setupViews(Bundle savedInstanceState) {
		setHeaderText("Order Placed");
		View v = getLayoutInflater().inflate(
				ALCUtils.getResourceId("layout", "payment_confirmation_view"), null);
		// The inflated view is attached here, before any lookups. The activity-level findViewById
		// calls below (barcode, order date, comments) rely on it already being in the hierarchy.
		mMainContainer.addView(v);
		setFooterCenterButton(197, 40, "btn_order_history");
		mBtnFooterCenter.setText("Order history");
		mBtnFooterCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOrderHistoryClick();
			}
		});
		barcodeImage = (ImageView) findViewById(ALCUtils.getResourceId("id", "barcode_image"));

		orderId = (TextView) v.findViewById(ALCUtils.getResourceId("id", "orderid"));
		orderId.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		orderId.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		orderIdValue = (TextView) v.findViewById(ALCUtils.getResourceId("id", "orderid_value"));
		orderIdValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		orderIdValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		orderDate = (TextView) findViewById(ALCUtils.getResourceId("id", "order_date"));
		orderDate.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		orderDate.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		orderDateValue = (TextView) findViewById(ALCUtils.getResourceId("id", "order_date_value"));
		orderDateValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		orderDateValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		items = (TextView) v.findViewById(ALCUtils.getResourceId("id", "items"));
		items.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		items.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		itemsValue = (TextView) v.findViewById(ALCUtils.getResourceId("id", "items_value"));
		itemsValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		itemsValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		total = (TextView) v.findViewById(ALCUtils.getResourceId("id", "total"));
		total.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		total.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		totalValue = (TextView) v.findViewById(ALCUtils.getResourceId("id", "total_value"));
		// Unlike the other fields, only the colour is set here, so the total keeps the typeface
		// given in the layout.
		totalValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		payment = (TextView) v.findViewById(ALCUtils.getResourceId("id", "payment"));
		payment.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		payment.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		paymentValue = (TextView) v.findViewById(ALCUtils.getResourceId("id", "payment_value"));
		paymentValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		paymentValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		// branch and address
		branch = (TextView) v.findViewById(ALCUtils.getResourceId("id", "branch"));
		branch.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		branch.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		branchName = (TextView) v.findViewById(ALCUtils.getResourceId("id", "branch_name"));
		branchName.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		branchName.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		branchAddress = (TextView) v.findViewById(ALCUtils.getResourceId("id", "branch_address"));
		branchAddress.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		branchAddress.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		address = (TextView) v.findViewById(ALCUtils.getResourceId("id", "address"));
		address.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		address.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		addressValue = (TextView) v.findViewById(ALCUtils.getResourceId("id", "address_value"));
		addressValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		addressValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		pickupDate = (TextView) v.findViewById(ALCUtils.getResourceId("id", "pickup_date"));
		pickupDate.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		pickupDate.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		pickupDateValue = (TextView) v.findViewById(ALCUtils.getResourceId("id", "pickup_date_value"));
		pickupDateValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		pickupDateValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		comments = (TextView) findViewById(ALCUtils.getResourceId("id", "comments"));
		comments.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		comments.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		commentsValue = (TextView) findViewById(ALCUtils.getResourceId("id", "comments_value"));
		commentsValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		commentsValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		addressView = (LinearLayout) v.findViewById(ALCUtils.getResourceId("id", "address_layout"));
		branchView = (LinearLayout) v.findViewById(ALCUtils.getResourceId("id", "branch_layout"));
		pickupDateView = (LinearLayout) v.findViewById(ALCUtils.getResourceId("id",
				"pickup_date_layout"));

		// On restore, the views are redrawn only if an order had been stored. If an ORDER_DETAIL
		// fetch had not finished before recreation, no new request is made, and the fields keep
		// their layout defaults.
		if (savedInstanceState != null) {
			ALCUtils.debugLog(LOGID, "onCreate-Restoring from savedState");
			mShoppingBag = savedInstanceState.getParcelable("shoppingBag");
			mOrderComplete = savedInstanceState.getParcelable("orderComplete");
			mEntryType = (EntryType) savedInstanceState.getSerializable("EntryType");
			if (mOrderComplete != null) {
				updateOrderDetailViews();
			}
		} else {
			mShoppingBag = getIntent().getParcelableExtra("shoppingBag");
			switch (mEntryType) {
			case PAYMENT_CONFORMATION:
				mOrderComplete = getIntent().getParcelableExtra("orderComplete");
				updateOrderDetailViews();
				break;
			case ORDER_DETAIL:
				String orderNumber = getIntent().getStringExtra("order.no");
				requestToGetOrderDetail(orderNumber);
				break;
			}

		}
	}

	private void updateOrderDetailViews() {
		// The tag and cache name come from the order number, so order 1042 gives "rss_1042". The
		// QR code URL is what gets loaded.
		String imageName = String.format("rss_%s", mOrderComplete.getOrderInfo().getOrderNumber());
		barcodeImage.setTag(imageName);

		// The loader comes from getInstance, so this stub setting is made on that shared instance
		// and can carry over to later loads elsewhere.
		ImageLoader.getInstance().setDefualtStub(-1);
		ImageLoader.getInstance().DisplayImage(mOrderComplete.getOrderInfo().getQRCode(), this, barcodeImage,
				imageName, new SimpleImageLoadingListener());
		// Each label is replaced only when the server sends non-empty text. Otherwise the text
		// from the layout stays.
		if (!TextUtils.isEmpty(mOrderComplete.getLanguage().getLabel_order_no())) {
			orderId.setText(mOrderComplete.getLanguage().getLabel_order_no());
		}
		orderIdValue.setText(mOrderComplete.getOrderInfo().getOrderNumber());
		// The order time is taken as seconds and multiplied by 1000L to get milliseconds, so 90
		// becomes 90000. The long literal keeps the product in long arithmetic.
		orderDateValue.setText(DateUtils.getFormatedSystemTime("dd MMM yyyy, hh:mmaa",
				mOrderComplete.getOrderInfo().getOrderDatetime() * 1000L));

		if (!TextUtils.isEmpty(mOrderComplete.getLanguage().getLabel_items())) {
			items.setText(mOrderComplete.getLanguage().getLabel_items());
		}
		itemsValue.setText(mOrderComplete.getOrderInfo().getItemCount());

		if (!TextUtils.isEmpty(mOrderComplete.getLanguage().getLabel_total())) {
			total.setText(mOrderComplete.getLanguage().getLabel_total());
		}
		// Joins currency and amount with one space, so "USD" and "12.50" show as "USD 12.50".
		totalValue.setText(String.format("%s %s", mOrderComplete.getOrderInfo().getCurrencyCode(), mOrderComplete
				.getOrderInfo().getTotalPrice()));

		if (!TextUtils.isEmpty(mOrderComplete.getLanguage().getLabel_payment())) {
			payment.setText(mOrderComplete.getLanguage().getLabel_payment());
		}
		paymentValue.setText(mOrderComplete.getOrderInfo().getPaymentMethod());

		// branch and address
		if (!TextUtils.isEmpty(mOrderComplete.getLanguage().getLabel_branch())) {
			branch.setText(mOrderComplete.getLanguage().getLabel_branch());
		}
		branchName.setText(mOrderComplete.getOrderInfo().getBranchName());
		branchAddress.setText(mOrderComplete.getOrderInfo().getBranchAddress());

		if (!TextUtils.isEmpty(mOrderComplete.getLanguage().getLabel_address())) {
			address.setText(mOrderComplete.getLanguage().getLabel_address());
		}

		commentsValue.setText(mOrderComplete.getOrderInfo().getComment());

		// All three optional sections are hidden first, then one set is shown by delivery type,
		// case-insensitively. "Shipping" shows the delivery time and shipping address. "Pick Up"
		// shows the branch and pickup time. Null or any other value leaves all three hidden.
		branchView.setVisibility(View.GONE);
		addressView.setVisibility(View.GONE);
		pickupDateView.setVisibility(View.GONE);

		if (mOrderComplete.getOrderInfo().getDeliveryType() != null
				&& !mOrderComplete.getOrderInfo().getDeliveryType().equalsIgnoreCase("Pick Up")) {
			if (mOrderComplete.getOrderInfo().getDeliveryType().equalsIgnoreCase("Shipping")) {
				// This label is only rewritten in the shipping case. In the pickup case, the label
				// keeps whatever text it already had.
				pickupDate.setText("Preferred Delivery Time");
				pickupDateValue.setText(DateUtils.getFormatedSystemTime("dd MMM yyyy, hh:mmaa", mOrderComplete
						.getOrderInfo().getPickupDateTime() * 1000L));

				pickupDateView.setVisibility(View.VISIBLE);
				addressView.setVisibility(View.VISIBLE);
				addressValue.setText(mOrderComplete.getOrderInfo().getShippingAddress());
			}

		} else if (mOrderComplete.getOrderInfo().getDeliveryType() != null) {
			branchView.setVisibility(View.VISIBLE);
			pickupDateView.setVisibility(View.VISIBLE);

			pickupDateValue.setText(DateUtils.getFormatedSystemTime("dd MMM yyyy, hh:mmaa", mOrderComplete
					.getOrderInfo().getPickupDateTime() * 1000L));
			branchName.setText(mOrderComplete.getOrderInfo().getBranchName());
			branchAddress.setText(mOrderComplete.getOrderInfo().getBranchAddress());

		}

	}

	/**
	 * The handler must be set before get() so that this request's start, result and failure
	 * messages reach OrderHistoryRequestHandler. The URL carries the restaurant id as rid, the
	 * fixed language eng, and the order number as on.
	 */
	private void requestToGetOrderDetail(String orderNo) {
		ALCUtils.debugLog(LOGID, "requestToGetOrderDetail");
		getHttpConnection().setHandler(new OrderHistoryRequestHandler());
		String url = String.format("%sv2/menu_order/my_orders_detail.php?rid=%s&lang=eng&on=%s",
				ALCSettings.API_SERVER_URL, GlobalVariables.getInstance().getRestaurantId(), orderNo);
		getHttpConnection().get(url);
	}

	private void onOrderHistoryClick() {
		// The cached bag is cleared using mShoppingBag before leaving, the same as onCloseClick,
		// so both exits reset it the same way.
		new MenuOrderCache().clearAndUpdateShoppingBag(mShoppingBag);
		Tab orderHistoryTab = NavigationUtils.getRequiredTab("Order History", NavigationUtils.DEFAULT_TAB_INDEX);
		if (GlobalVariables.getInstance().getCurrentInterfaceType()
				.equalsIgnoreCase("freestyle")) {

			// In freestyle mode, CLEAR_TOP with SINGLE_TOP brings an existing FreestyleActivity
			// forward and removes anything above it. Order history is then opened on top of it,
			// and this activity is not finished directly.
			Intent freestyleIntent = new Intent(this, FreestyleActivity.class);
			freestyleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(freestyleIntent);

			Intent intent = new Intent(OrderPaymentConfirmationActivity.this, OrderHistoryActivity.class);
			intent.putExtra("key_tab", orderHistoryTab);
			intent.putExtra("tab_name", orderHistoryTab.getTitle());
			intent.putExtra("tab_type", orderHistoryTab.getType());
			startActivity(intent);
		} else {
			Intent intent = new Intent(OrderPaymentConfirmationActivity.this, OrderHistoryActivity.class);
			intent.putExtra("key_tab", orderHistoryTab);
			intent.putExtra("tab_name", orderHistoryTab.getTitle());
			intent.putExtra("tab_type", orderHistoryTab.getType());
			// Otherwise NEW_TASK with CLEAR_TASK clears the whole task, so order history becomes
			// its only activity, and finish() closes this screen as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * message.what codes: DID_START starts loading, DID_SUCCEED carries the response body, and
	 * DID_ERROR and NO_NETWORK_CONNECTIVITY are failures that show different toast codes.
	 */
	@SuppressLint("HandlerLeak")
	private class OrderHistoryRequestHandler extends Handler {

		/**
		 * The handler is created in requestToGetOrderDetail, which is reached from onCreate, so
		 * messages are handled on the main thread and may touch views directly.
		 */
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case HttpConnection.DID_START:
				showLoadingView();
				break;
			case HttpConnection.DID_SUCCEED:
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Order History:---\n" + serverResponse + "\n---End---");
				// The loading view is hidden before parsing, so it also goes away when parsing
				// fails.
				hideLoadingView();

				ObjectMapper objectMapper = new ObjectMapper();
				// Unknown JSON fields are ignored, so extra fields in the server reply do not make
				// the mapping fail.
				objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				OrderComplete orderComplete = new OrderComplete();
				try {
					orderComplete = objectMapper.readValue(serverResponse, OrderComplete.class);
					// Only a successful reply replaces mOrderComplete. A failed one shows the
					// server_maintenance message and leaves the views unchanged.
					if (orderComplete.isSuccess()) {
						mOrderComplete = orderComplete;
						updateOrderDetailViews();
					} else {
						showToastMessage(orderComplete.getServer_maintenance().getMessage());
					}

				} catch (JsonGenerationException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			// Network errors and missing connectivity differ only in the toast they show. Both
			// hide the loading view first.
			case HttpConnection.DID_ERROR:
				hideLoadingView();
				showToastMessage(AlertUtils.SERVER_ERROR);
				break;
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				hideLoadingView();
				showToastMessage(AlertUtils.NO_NETWORK);
				break;
			}
		}

	}

	/**
	 * The stored intent is reused with CLEAR_TOP, so if that activity is already in the task,
	 * everything above it, this screen included, is removed. The global intent must be set before
	 * this point, or setFlags throws.
	 */
	@Override
	protected void onCloseClick() {
		ALCUtils.debugLog(LOGID, "onCloseClick()");
		new MenuOrderCache().clearAndUpdateShoppingBag(mShoppingBag);
		Intent backToShoppingCartInitiatedIntent = GlobalVariables.getInstance().getShoppingCartInitiatedIntent();
		backToShoppingCartInitiatedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(backToShoppingCartInitiatedIntent);
	}

	@Override
	public void onDeviceBackPressed() {
		ALCUtils.debugLog(LOGID, "onDeviceBackPressed()");
		onCloseClick();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen counts as another page view.
		GAUtils.trackPageView("View payment confirmation");
	}

}
