package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.judo.AddCardActivity2;
import com.belvinor.parse.BillingInfo;
import com.belvinor.parse.MenuOrderSettings;
import com.belvinor.parse.OrderComplete;
import com.belvinor.parse.PayNowResponse;
import com.belvinor.parse.ServerMaintainance;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.MenuOrderCache;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.judopay.android.api.action.JudoPayments;
import com.belrinix.dps.DPSPayment;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The flow is: send the bag to pay_now, then open the screen for the returned payment type, then
 * report the result to order_complete or order_cancel.
 */
@SuppressLint("HandlerLeak")
public class OrderPaymentActivity extends BaseMenuOrderActivity {

	private static final String LOGID = OrderPaymentActivity.class
			.getSimpleName();

	// *******************SERVER SETTINGS**************************

	// Server id passed to JudoPayments.
	private static int SERVER = 3;

	private static String PAYPAL_ENVIRONMENT = "live";

	// ************************************************************

	public static final String KEY_OPTION_POSITION = "key.option.position";

	public static final String KEY_PAYMENT_RESPONSE = "payment.response";

	public static final String PAYMENT_TYPE_CASH = "cash";

	public static final String PAYMENT_TYPE_PAYPAL = "paypal";

	public static final String PAYMENT_TYPE_JUDO = "judo";

	public static final String PAYMENT_TYPE_DPS = "dps";

	public static final String PAYMENT_TYPE_WEB = "web";

	public static final int REQUEST_PAYPAL = 292;

	public static final int REQUEST_JUDO = 293;

	public static final int REQUEST_BILLING_ADDRESS = 294;

	public static final int REQUEST_WEB = 296;

	private MenuOrderSettings mMenuOrderSettings;

	private ShoppingBag mShoppingBag;

	private TextView billingAddress;

	private Toast mToastMessage;

	private ProgressDialog progressDialog;

	private PayNowResponse payNowResponse;

	private boolean isPaypalServiceStarted = false;

	private boolean isOrderPlaced = false;

	private String selectedPaymentName = "";

	private View billingToView;

	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(LOGID, "onCreate()");
		
		// One toast is reused, so a new message replaces the current one instead of queueing
		// behind it.
		mToastMessage = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		// Set the Judo server and the paypal environment.
		SERVER = 3;
		PAYPAL_ENVIRONMENT = "live";

		// Set the header text for this screen.
		setHeaderText("Payment");

		// Set predefined property for "Pay now" button.
		setFooterCenterButton(197, 40, "btn_paynow");

		// Set button specific properties.
		mBtnFooterCenter.setText("Pay now");
		mBtnFooterCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPayNowClick();
			}
		});

		mMenuOrderSettings = getIntent().getParcelableExtra(
				"menuOrderSettings");

		mShoppingBag = getIntent().getParcelableExtra(
				"shoppingBag");

		// Retrieve shoppingBag from savedState.
		if (savedInstanceState != null) {
			ALCUtils.debugLog(LOGID, "onCreate-Restoring from savedState");
			mShoppingBag = savedInstanceState
					.getParcelable("shoppingBag");

			mMenuOrderSettings = savedInstanceState
					.getParcelable("menuOrderSettings");
		}

		createAndAddTopSectionView();
		// Payment options are added after the totals section, and the billing view comes after the
		// options.
		createAndAddPaymentMethods();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
		outState.putParcelable("shoppingBag", mShoppingBag);
		outState.putParcelable("menuOrderSettings",
				mMenuOrderSettings);
		super.onSaveInstanceState(outState);
	}

	/**
	 * This method creates and inflates the top section "total, delivery and
	 * subtotal" view and adds it to the container.
	 */
	private void createAndAddTopSectionView() {
		// Get inflater for this view.
		View topSectionView = createNewSectionView();

		// Add this sectionView to our main_container for displaying purpose.
		mMainContainer.addView(topSectionView);

		// Get the total price with out delivery cost
		double totalPrice = ALCUtils.getDecimalValue(mShoppingBag
				.getTotalPrice());

		// The fee is added only for delivery type "shipping" (case-insensitive) with a non-null
		// fee. Other types show the total alone.
		if (mShoppingBag.getDeliveryType() != null
				&& mShoppingBag.getDeliveryType().equalsIgnoreCase(
						"shipping")) {
			if (mShoppingBag.getShippingInfo().getShippingFee() != null) {

				topSectionView.findViewById(
						ALCUtils.getResourceId("id", "subtotal_container"))
						.setVisibility(View.VISIBLE);

				// Customize the subtotal text for correspondence design
				// settings.
				TextView subTotalText = (TextView) topSectionView
						.findViewById(ALCUtils.getResourceId("id",
								"subtotal_text"));
				subTotalText.setTypeface(
						ALCSettings.MENU_CATEGORY_FONT_TYPEFACE, Typeface.NORMAL);
				subTotalText.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);

				// Customize the subtotal value text for correspondence design
				// settings.
				TextView subTotalValue = (TextView) topSectionView
						.findViewById(ALCUtils.getResourceId("id",
								"subtotal_value"));
				subTotalValue.setTypeface(Typeface.SANS_SERIF);
				subTotalValue.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
				String subTotalStr = ALCUtils.decimalFormattedString(
						mMenuOrderSettings.getCurrencyDecimal(), totalPrice);
				subTotalValue.setText(String.format("%s%s",
						mMenuOrderSettings.getCurrencySymbol(), subTotalStr));
				// The bag keeps the subtotal without the fee, formatted with the currency
				// decimals.
				mShoppingBag.setSubTotalPrice(subTotalStr);

				topSectionView.findViewById(
						ALCUtils.getResourceId("id", "delivery_container"))
						.setVisibility(View.VISIBLE);

				// Customize the delivery text for correspondence design
				// settings.
				TextView deliveyText = (TextView) topSectionView
						.findViewById(ALCUtils.getResourceId("id",
								"delivery_text"));
				deliveyText.setTypeface(
						ALCSettings.MENU_CATEGORY_FONT_TYPEFACE, Typeface.NORMAL);
				deliveyText.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);

				// Customize the delivery value text for correspondence design
				// settings.
				TextView deliveryValue = (TextView) topSectionView
						.findViewById(ALCUtils.getResourceId("id",
								"delivery_value"));
				deliveryValue.setTypeface(Typeface.SANS_SERIF);
				deliveryValue
						.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
				double shippingFee = mShoppingBag.getShippingInfo()
						.getShippingFee().getFee();
				// The total now includes the fee once. For example, a subtotal of 10.00 plus a fee
				// of 2.50 gives 12.50, which is written back to the bag below.
				// clearPaymentShippingFeeInfoFromShoppingBag subtracts the same fee again, so the
				// two must stay paired.
				totalPrice = totalPrice + shippingFee;
				deliveryValue.setText(String.format("%s%s", mMenuOrderSettings
						.getCurrencySymbol(), ALCUtils.decimalFormattedString(
						mMenuOrderSettings.getCurrencyDecimal(), shippingFee)));

			}
		}

		// Customize the total text for correspondence design settings.
		TextView totalText = (TextView) topSectionView.findViewById(ALCUtils
				.getResourceId("id", "left_text"));
		totalText.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		totalText.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		totalText.setText("Total");

		// Customize the total value text for correspondence design settings.
		TextView totalValue = (TextView) topSectionView.findViewById(ALCUtils
				.getResourceId("id", "right_text"));
		totalValue.setVisibility(View.VISIBLE);
		totalValue.setTypeface(Typeface.SANS_SERIF);
		totalValue.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		// The total shows code, space, symbol and then amount, for example "EUR €12.50".
		totalValue.setText(String.format("%s %s%s", mMenuOrderSettings
				.getCurrencyCode(), mMenuOrderSettings.getCurrencySymbol(),
				ALCUtils.decimalFormattedString(
						mMenuOrderSettings.getCurrencyDecimal(), totalPrice)));
		// The stored total includes any shipping fee. The payment amounts later are read from this
		// string.
		mShoppingBag.setTotalPrice(ALCUtils.decimalFormattedString(
				mMenuOrderSettings.getCurrencyDecimal(), totalPrice));
	}

	/**
	 * This method displays the available payment methods by inflating an
	 * option view for each and setting the payment method name to its radio
	 * button, followed by the billing address view.
	 */
	private void createAndAddPaymentMethods() {
		final ArrayList<RadioButton> radioButtonList = new ArrayList<RadioButton>();

		// Get payment methods from menuOrderSettings.
		int size = mMenuOrderSettings.getPaymentMethodList().size();

		for (int i = 0; i < size; i++) {

			Bundle bundleTag = new Bundle();
			bundleTag.putInt(KEY_OPTION_POSITION, i);

			// Create a new option view for this.
			View paymentOptionView = createNewOptionView();

			// Customize the payment option radio button for correspondence
			// design settings.
			RadioButton radioButton = (RadioButton) paymentOptionView
					.findViewById(ALCUtils.getResourceId("id", "radio_option"));
			radioButton.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
			radioButton.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

			// The view id and the tag both hold the list position. processRadioButtonClick uses
			// that position to index getPaymentMethodList, so option order must match list order.
			radioButton.setId(bundleTag.getInt(KEY_OPTION_POSITION));
			radioButton.setText(mMenuOrderSettings.getPaymentMethodList()
					.get(i).getName());
			radioButton.setTag(bundleTag);
			radioButtonList.add(radioButton);

			// Register an OnCheckedChange listener on radio button to detect
			// state changes
			radioButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Only a check is handled. Unchecking the other buttons in
							// processRadioButtonClick fires this listener with false, and it is
							// ignored here, which stops a loop.
							if (isChecked) {
								processRadioButtonClick(buttonView,
										radioButtonList);
							}

						}
					});

			mMainContainer.addView(paymentOptionView);
		}

		billingToView = getLayoutInflater().inflate(
				ALCUtils.getResourceId("layout", "shipping_to_view"), null);

		mMainContainer.addView(billingToView);

		TextView headerShipping = ((TextView) billingToView
				.findViewById(ALCUtils.getResourceId("id", "header_shipping")));
		headerShipping.setText("Billing");
		headerShipping.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		headerShipping.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		headerShipping.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);

		View shippingSeparator = billingToView.findViewById(ALCUtils
				.getResourceId("id", "shipping_separator"));
		shippingSeparator.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
		shippingSeparator.setVisibility(View.VISIBLE);

		billingAddress = (TextView) billingToView.findViewById(ALCUtils
				.getResourceId("id", "shipping_address_text"));
		billingAddress.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		billingAddress.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		billingAddress.setText("Choose");
		billingAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled so a second tap cannot open the billing screen twice. onResume enables
				// it again.
				billingAddress.setEnabled(false);
				pushPersonalDetailActivity();
			}
		});

		// A bag that already carries billing info shows it at once instead of "Choose".
		if (mShoppingBag.getBillingInfo() != null) {
			updateBillingAddress(mShoppingBag.getBillingInfo());
		}

	}

	/**
	 * Handle the Radio Button click
	 * 
	 * @param buttonView
	 * @param radioButtonList
	 */
	private void processRadioButtonClick(CompoundButton buttonView,
			ArrayList<RadioButton> radioButtonList) {
		// To make only one radio button is selected at a time manually
		for (RadioButton rButton : radioButtonList) {
			// The buttons sit in separate option views, so exactly one checked button is kept by
			// hand here.
			if (rButton != buttonView) {
				rButton.setChecked(false);
			}
		}

		// Get bundle tag object from the clicked radio button.
		Bundle bundle = (Bundle) buttonView.getTag();
		// Get selected payment method type.
		String paymentType = mMenuOrderSettings.getPaymentMethodList()
				.get(bundle.getInt(KEY_OPTION_POSITION)).getType();

		selectedPaymentName = mMenuOrderSettings.getPaymentMethodList()
				.get(bundle.getInt(KEY_OPTION_POSITION)).getName();

		mShoppingBag.setSelectedPaymentMethod(paymentType);

	}

	/**
	 * This method creates an intent to PersonalDetailActivity for retrieving
	 * the billing details.
	 * 
	 * @see PersonalDetailActivity
	 */
	private void pushPersonalDetailActivity() {
		// Add the entry type so PersonalDetailActivity knows it is opened for
		// the billing address.
		Intent personalDetailIntent = new Intent(this,
				PersonalDetailActivity.class);
		personalDetailIntent.putExtra(PersonalDetailActivity.ENTRY_TYPE, PersonalDetailActivity.ENTRY_BILLING);
		personalDetailIntent.putExtra("shoppingBag", mShoppingBag);
		startActivityForResult(personalDetailIntent, REQUEST_BILLING_ADDRESS);
	}

	private void updateBillingAddress(BillingInfo bInfo) {
		// The address is shown on four lines, for example "Ann Lee", then phone, email and
		// address.
		billingAddress.setText(String.format("%s %s\n%s\n%s\n%s",
				bInfo.getFirstName(), bInfo.getLastName(), bInfo.getPhone(),
				bInfo.getEmail(), bInfo.getAddress()));
	}

	/**
	 * Initializes JudoPayments and launches the add card activity for the
	 * payment.
	 * 
	 * @param ctx
	 *            the calling context
	 * @param amount
	 *            the amount of the transaction
	 * @param judoID
	 *            the Judo ID
	 * @param apiToken
	 * @param apiSecret
	 * @param paymentRef
	 * @param customerRef
	 * @param customerEmail
	 * @param customerPhone
	 * @param offerPinAccess
	 * @param addCardActivityClass
	 * @param serverID
	 */
	public void makeOneClickJudoPayment(Context ctx, String amount,
			String judoID, String apiToken, String apiSecret,
			String paymentRef, String customerRef, String customerEmail,
			String customerPhone, boolean offerPinAccess,
			Class<AddCardActivity2> addCardActivityClass, int serverID) {
		ALCUtils.debugLog(LOGID, "makeOneClickJudoPayment()");
		JudoPayments.init(ctx, apiToken, apiSecret, judoID, serverID);
		Intent i = new Intent(ctx, addCardActivityClass);
		i.putExtra("JudoPay-amount", amount);
		i.putExtra("JudoPay-judoId", judoID);
		// Without PIN access the card screen runs in basic mode. Null customer fields are left out
		// of the intent.
		if (!offerPinAccess)
			i.putExtra("JudoPay-Mode", "basic");
		i.putExtra("JudoPay-yourPaymentReference", paymentRef);
		if (customerRef != null)
			i.putExtra("JudoPay-yourConsumerReference", customerRef);
		if (customerEmail != null)
			i.putExtra("JudoPay-emailAddress", customerEmail);
		if (customerPhone != null)
			i.putExtra("JudoPay-mobileNumber", customerPhone);
		startActivityForResult(i, REQUEST_JUDO);
	}

	/**
	 * Creates a PayPal payment
	 * 
	 * @param paymentAmount
	 * @param paymentCurrency
	 * @param orderNumber
	 * @param paypalClientId
	 * @param paypalAccount
	 */
	public void makePaypalPayment(BigDecimal paymentAmount,
			String paymentCurrency, String orderNumber, String paypalClientId,
			String paypalAccount) {
		ALCUtils.debugLog(LOGID, "makePaypalPayment()");
		final PayPalPayment payment = new PayPalPayment(paymentAmount,
				paymentCurrency, orderNumber, "sale");
		Intent intent = new Intent(this, PaymentActivity.class);
		intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
		startActivityForResult(intent, REQUEST_PAYPAL);
	}

	/**
	 * to send the shopping bag details to the server.
	 */
	private void requestToPostPayNowDetails() {
		ALCUtils.debugLog(LOGID, "requestToPostPayNowDetails()");
		ObjectMapper objectMapper = new ObjectMapper();

		// Indent the generated json.
		objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);

		// Store the converted values to JsonStr variable.
		StringWriter shoppingBagJsonStr = new StringWriter();
		try {

			// The dialog is shown before serialization so that each catch below can dismiss it.
			showProgressDialog("Processing...");

			objectMapper.writeValue(shoppingBagJsonStr, mShoppingBag);
			ALCUtils.debugLog(LOGID, shoppingBagJsonStr.toString());
			// Write json data to the server.
			getHttpConnection().setHandler(new PayNowHandler());
			List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);
			mPostData.add(new BasicNameValuePair("rid",
					GlobalVariables.getInstance().getRestaurantId()));
			mPostData.add(new BasicNameValuePair("lang", "en"));
			mPostData.add(new BasicNameValuePair("udid", ALCUtils
					.getDeviceID()));
			mPostData.add(new BasicNameValuePair("JSON",
					shoppingBagJsonStr.toString()));

			getHttpConnection().post(
					String.format("%sv2/menu_order/pay_now.php",
							ALCSettings.API_SERVER_URL), mPostData, null);

		} catch (JsonGenerationException e) {
			e.printStackTrace();
			progressDialog.dismiss();
		} catch (JsonMappingException e) {
			e.printStackTrace();
			progressDialog.dismiss();
		} catch (IOException e) {
			progressDialog.dismiss();
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Payment screens that succeed report to order_complete. A cancel reports to order_cancel
		// using the order number from payNowResponse. That field is set by PayNowHandler before
		// any payment screen is launched.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_BILLING_ADDRESS) {
				// The bag returned by the billing screen replaces the local one, so any edits made
				// there are kept.
				mShoppingBag = data
						.getParcelableExtra("mShoppingBag");
				if (mShoppingBag.getBillingInfo() != null) {
					updateBillingAddress(mShoppingBag.getBillingInfo());
				}
			}
			if (requestCode == REQUEST_JUDO) {
				showProgressDialog("Please wait...");
				String paymentResponse = data.getExtras().getString(
						KEY_PAYMENT_RESPONSE);
				if (paymentResponse != null) {
					requestForOrderComplete(paymentResponse, false);
				}
			} else if (requestCode == REQUEST_PAYPAL) {
				showProgressDialog("Please wait...");
				// The payment confirmation is sent to the server as JSON.
				PaymentConfirmation confirm = data
						.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
				if (confirm != null) {
					requestForOrderComplete(confirm.toJSONObject().toString(),
							false);
				}
			} else if (requestCode == 295) {
				showProgressDialog("Please wait...");
				String dpsResponse = data.getStringExtra("raw_xml");
				if (dpsResponse != null) {
					requestForOrderComplete(dpsResponse, false);
				}
			} else if (requestCode == REQUEST_WEB) {
				// A web payment does not call order_complete. The dialog opens the order detail by
				// order number, because orderComplete is null here.
				showOrderCompleteAlertMessage("Success", true, null);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Cancelling the billing screen sends nothing to the server. Every other cancelled
			// request leads to order_cancel, except in the cases below.
			if (requestCode != REQUEST_BILLING_ADDRESS) {
				if (requestCode == 295) {
					if (data != null) {
						boolean isNewCard = data.getBooleanExtra(
								"is.newcard", false);

						// A cancel that carries is.newcard = true sends no order cancel. A false
						// or missing extra does send one.
						if (!isNewCard) {
							requestForPaymentCancel(payNowResponse
									.getOrderNumber());
						}
					} else {
						requestForPaymentCancel(payNowResponse.getOrderNumber());
					}
				} else if (requestCode == REQUEST_WEB) {
					if (data != null) {
						String errorMsg = data.getStringExtra("ErrorMessage");
						// When the web screen returns an error message, the message is shown and
						// no order cancel is sent. An empty message counts as a plain cancel.
						if (!TextUtils.isEmpty(errorMsg)) {
							showAlertMessage("Error", errorMsg);
						} else {
							requestForPaymentCancel(payNowResponse
									.getOrderNumber());
						}
					} else {
						requestForPaymentCancel(payNowResponse.getOrderNumber());
					}
				} else {
					requestForPaymentCancel(payNowResponse.getOrderNumber());
				}
			}

		}

	}

	/**
	 * to send the success details to the server with the order number and,
	 * unless it is a cash payment, the <code>paymentResponse</code>.
	 * 
	 * @param paymentResponse
	 * @param isCashPayment
	 */
	private void requestForOrderComplete(String paymentResponse,
			boolean isCashPayment) {
		ALCUtils.debugLog(LOGID, "requestForOrderComplete()");
		// Write data to the server.
		getHttpConnection().setHandler(
				new OrderCompleteHandler());
		List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);
		mPostData.add(new BasicNameValuePair("rid",
				GlobalVariables.getInstance().getRestaurantId()));
		mPostData.add(new BasicNameValuePair("lang", "en"));

		// Send order number.
		mPostData.add(new BasicNameValuePair("on",
				payNowResponse.getOrderNumber()));

		// Cash orders send no rawData, so the string passed in is not used in that case.
		if (!isCashPayment) {
			mPostData.add(new BasicNameValuePair("rawData", paymentResponse));
		}

		getHttpConnection()
				.post(String.format("%sv2/menu_order/order_complete.php",
						ALCSettings.API_SERVER_URL), mPostData, null);
	}

	/**
	 * to send the cancel details to the server with the <code>orderNumber</code>.<br>
	 * 
	 */
	private void requestForPaymentCancel(String orderNumber) {
		ALCUtils.debugLog(LOGID, "requestForPaymentCancel()");
		// Send the cancel request to the server.
		getHttpConnection().setHandler(
				new OrderCancelHandler());
		// The order number and restaurant id go into the query string as given.
		getHttpConnection()
				.get(String.format(
						"%sv2/menu_order/order_cancel.php?on=%s&rid=%s",
						ALCSettings.API_SERVER_URL, orderNumber,
						GlobalVariables.getInstance().getRestaurantId()));

	}

	/**
	 * This method parses the order complete response and shows the result to
	 * the user.
	 * 
	 * @param serverResponse
	 */
	private void processToConfirmationScreen(String serverResponse) {
		ALCUtils.debugLog(LOGID, "processToConfirmationScreen()");

		ObjectMapper objectMapper = new ObjectMapper();

		OrderComplete orderComplete = new OrderComplete();
		try {
			// Ignore unknown properties in the response.
			objectMapper.configure(
					DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			// Get response from server.
			orderComplete = objectMapper.readValue(serverResponse,
					OrderComplete.class);

			// When maintenance is on, only a toast is shown and the order result is not read.
			if (!orderComplete.getServer_maintenance().isStatus()) {
				if (orderComplete.isSuccess()) {
					// Payment conformation .. message will be shown in the
					// PaymentConformation screen
					showOrderCompleteAlertMessage("", false, orderComplete);
				} else {
					showAlertMessage("", orderComplete.getMessage());
				}
			} else {
				// Server maintenance ongoing.
				showToastMessage(orderComplete.getServer_maintenance()
						.getMessage());
			}

		} catch (JsonParseException e) {
			showAlertMessage("",
					getString(ALCUtils.getResourceId("string", "payment_error")));
			e.printStackTrace();
			progressDialog.dismiss();
		} catch (JsonMappingException e) {
			showAlertMessage("",
					getString(ALCUtils.getResourceId("string", "payment_error")));
			e.printStackTrace();
			progressDialog.dismiss();
		} catch (IOException e) {
			showAlertMessage("",
					getString(ALCUtils.getResourceId("string", "payment_error")));
			e.printStackTrace();
			progressDialog.dismiss();
		}

	}

	/**
	 * This method validates the client data and user data and then sends the
	 * details to the server.
	 */
	private void onPayNowClick() {

		boolean isValid = true;

		if (TextUtils.isEmpty(mShoppingBag.getSelectedPaymentMethod())) {
			// Payment method is checked before billing, so only one toast is shown per tap.
			isValid = false;
			showToastMessage("Please choose a payment method");
		} else if (mShoppingBag.getBillingInfo() == null) {
			isValid = false;
			showToastMessage("Please enter your billing details");
		}

		if (isValid) {
			// Disabled while the pay-now request runs. onResume and showNoServerInfoErrorMessage
			// enable it again.
			mBtnFooterLeft.setEnabled(false);
			GAUtils.trackEvent("Payment", selectedPaymentName);
			requestToPostPayNowDetails();
		}

	}

	private void startPaypalService(String clientId) {

		isPaypalServiceStarted = true;

		PayPalConfiguration payPalConfig = new PayPalConfiguration()
				.environment(PAYPAL_ENVIRONMENT).clientId(clientId);

		Intent intent = new Intent(this, PayPalService.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);
		startService(intent);
	}

	/**
	 * Shows the order placed alert dialog; on OK the payment confirmation
	 * screen is opened.
	 * 
	 * @param title
	 *            Title for the Dialog
	 * @param isWebPayment
	 *            true if the order was paid through the web payment
	 * @param orderComplete
	 *            response from server, or null
	 */
	private void showOrderCompleteAlertMessage(String title,
			final boolean isWebPayment, final OrderComplete orderComplete) {

		// This flag makes the next onPause clear the restaurant data once, instead of saving the
		// bag to the cache.
		isOrderPlaced = true;

		// Create a instance for the AlertDialog class.
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);

		builder.setTitle(title);

		// The dialog cannot be dismissed without OK, so the user always moves on to the
		// confirmation screen.
		builder.setCancelable(false);

		if (orderComplete != null) {
			builder.setMessage(orderComplete.getMessage());
		} else {
			builder.setMessage("Thank you, your order has been placed.");
		}

		// Set okay button click listener
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
						// Go to the Payment Conformation Screen
						Intent paymentConformationIntent = new Intent(
								OrderPaymentActivity.this,
								OrderPaymentConfirmationActivity.class);
						paymentConformationIntent.putExtra(
								"shoppingBag", mShoppingBag);
						// A web payment, or a missing orderComplete, opens the order detail by the
						// order number. Otherwise the server's orderComplete is shown as the
						// payment confirmation.
						if (orderComplete != null && !isWebPayment) {
							paymentConformationIntent.putExtra(
									"orderComplete",
									orderComplete);
							paymentConformationIntent
									.putExtra(
											"EntryType",
											OrderPaymentConfirmationActivity.EntryType.PAYMENT_CONFORMATION);
						} else {
							paymentConformationIntent
									.putExtra(
											"EntryType",
											OrderPaymentConfirmationActivity.EntryType.ORDER_DETAIL);
							paymentConformationIntent.putExtra(
									"order.no",
									payNowResponse.getOrderNumber());
						}
						startActivity(paymentConformationIntent);

					}
				});

		// progressDialog must already exist here. Every caller runs after
		// requestToPostPayNowDetails has created one.
		progressDialog.dismiss();
		// To apply the alert dailog box according to the theme settings.
		showDialog(builder);

	}

	/**
	 * This method displays alert dialog based on title and message
	 * 
	 * @param title
	 * @param mssg
	 */
	private void showAlertMessage(String title, String mssg) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);

		builder.setTitle(title);
		builder.setMessage(mssg);
		builder.setCancelable(false);
		builder.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		// Same rule: any progress dialog is closed before the alert, and the field must not be
		// null.
		progressDialog.dismiss();

		// To apply the alert dailog box according to the theme settings.
		showDialog(builder);
	}

	private void showNoServerInfoErrorMessage() {
		showAlertMessage("", "No information from server.");
		mBtnFooterLeft.setEnabled(true);
	}

	/**
	 * 
	 * @param title
	 *            - empty if no title required
	 * @param mssg
	 * @param gotoScreen
	 */
	private void showPayNowErrorAlertMessage(String title, String mssg,
			final String gotoScreen) {

		// Create a instance for the AlertDialog class.
		android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(this);

		if (!TextUtils.isEmpty(title)) {
			b.setTitle(title);
		}
		b.setMessage(mssg);

		b.setCancelable(false);

		b.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

						// "delivery" (case-insensitive) returns to the previous screen with the
						// delivery info kept. Any other value also clears the delivery info and
						// goes back to the shopping bag.
						if (gotoScreen.equalsIgnoreCase("delivery")) {
							// Finish this activity and return to the
							// previous screen.
							clearPaymentShippingFeeInfoFromShoppingBag();

							finish();

						} else {
							// Clear shipping info and payment info from
							// shoppingBag and return to ShoppingBag screen.
							clearPaymentShippingFeeInfoFromShoppingBag();
							clearDeliveryInfoFromShoppingBag();

							Intent shoppingBagIntent = new Intent(
									OrderPaymentActivity.this,
									ShoppingBagActivity.class);
							// CLEAR_TOP closes the activities above an existing
							// ShoppingBagActivity instead of stacking a new one.
							shoppingBagIntent
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(shoppingBagIntent);

						}

						dialog.dismiss();
					}
				});

		// To apply the alert dailog box according to the theme settings.
		showDialog(b);

	}

	/**
	 * This method displays toast message with the given text.
	 */
	@Override
	public void showToastMessage(String message) {
		mToastMessage.setText(message);
		mToastMessage.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		mToastMessage.show();
	}

	@Override
	protected void onCloseClick() {
		// Closing the screen takes the payment and fee back out of the bag before the base close
		// runs.
		clearPaymentShippingFeeInfoFromShoppingBag();
		super.onCloseClick();
	}

	/**
	 * Clears the payment method and shipping fee from shoppingBag, and the
	 * billing info unless it should be remembered.
	 */
	private void clearPaymentShippingFeeInfoFromShoppingBag() {
		ALCUtils.debugLog(LOGID, "clearDeliveryDeliveryInfoFromShoppingBag()");
		// Clear payment method and shipping fee from shoppingBag object
		mShoppingBag.setSelectedPaymentMethod("");
		if (mShoppingBag.getShippingInfo() != null
				&& mShoppingBag.getShippingInfo().getShippingFee() != null) {
			// This takes out the shipping fee that createAndAddTopSectionView added, so the bag
			// goes back to its subtotal. For example, 12.50 - 2.50 = 10.00.
			double totalPrice = ALCUtils.getDecimalValue(mShoppingBag
					.getTotalPrice())
					- mShoppingBag.getShippingInfo().getShippingFee().getFee();

			mShoppingBag.setTotalPrice(ALCUtils.decimalFormattedString(
					mMenuOrderSettings.getCurrencyDecimal(), totalPrice));
		}

		// The default is true, so billing details are kept unless the preference is set to false.
		if (!ALCUtils.getSharedPreference().getBoolean(
				"RememberBillingDetail", true)) {
			mShoppingBag.setBillingInfo(null);
		}

	}

	/**
	 * Clears the delivery info from shoppingBag
	 */
	private void clearDeliveryInfoFromShoppingBag() {
		ALCUtils.debugLog(LOGID, "clearDeliveryDeliveryInfoFromShoppingBag()");
		// Clear shipping info from shoppingBag object
		if (mShoppingBag.getShippingInfo() != null) {
			// Only the fee is cleared here. The shipping info object itself stays in the bag.
			mShoppingBag.getShippingInfo().setShippingFee(null);
		}
		mShoppingBag.setPickupInfo(null);
		mShoppingBag.setDeliveryType("");
		mShoppingBag.setSelectedBranch("");
	}

	/**
	 * This method clears the payment and shipping fee info from the shopping
	 * bag.
	 */
	@Override
	public void onDeviceBackPressed() {
		ALCUtils.debugLog(LOGID, "onDeviceBackPressed()");
		// Back press only clears the payment and fee from the bag.
		clearPaymentShippingFeeInfoFromShoppingBag();
	}

	@Override
	public void onDestroy() {
		// The PayPal service is stopped only if this screen started it.
		if (isPaypalServiceStarted) {
			stopService(new Intent(this, PayPalService.class));
		}
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		// Both controls are enabled again whenever the screen returns, including after a payment
		// screen closes.
		mBtnFooterLeft.setEnabled(true);
		billingAddress.setEnabled(true);
	}

	@Override
	public void onPause() {
		// After an order is placed, the cache is cleared and the flag is reset. Otherwise the
		// current bag is saved so it survives leaving the screen.
		if (isOrderPlaced) {
			// Clear the restaurant specific data and update the shoppingbag
			new MenuOrderCache().clearAndUpdateShoppingBag(mShoppingBag);
			isOrderPlaced = false;
		} else {
			// update the shopping bag in cache.
			new MenuOrderCache().saveShoppingBagToCache(mShoppingBag);
		}
		super.onPause();

		// Skip applying activity default animation.
		GlobalVariables.isComingFromDetailViewFragment = true;
	}

	/**
	 * This method shows the progress dialog with message
	 * 
	 * @param message
	 *            - The message to be displayed
	 */
	private void showProgressDialog(String message) {
		progressDialog = new ProgressDialog(OrderPaymentActivity.this);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * This handler callback method is called once we got response from the
	 * server after cancelling the payment.
	 */
	public class OrderCancelHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {

			// In this case message.obj holds the response body as a String. The cancel response is
			// only logged and nothing changes on screen.
			case 2:
				// Parse the response from server.
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID,
						"--- PaymentCancelHandler : Response Start---"
								+ "\n" + serverResponse + "\n---Response End---");

				break;

			default:
				break;
			}
		}

	};

	/**
	 * This handler callback method is called once we got response from the
	 * server after completing the order.
	 */
	private class OrderCompleteHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Parse the response from server.
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID,
						"---Order Complete---" + "\n" + serverResponse
								+ "\n---End---");

				// processToConfirmationScreen closes the progress dialog through the alert it
				// shows.
				processToConfirmationScreen(serverResponse);

				break;
			case 1:
				// Both of these cases close the progress dialog before the toast is shown.
				progressDialog.dismiss();
				showToastMessage(3);

				break;

			case 3:
				progressDialog.dismiss();
				showToastMessage(2);
				break;
			}

		}
	}

	/**
	 * This handler parses the response after sending the shopping bag and
	 * starts the selected payment.
	 */
	private class PayNowHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// In this case msg.obj holds the response body as a String.
			case 2:
				// Parse the response from server.
				String serverResponse = (String) msg.obj;

				ALCUtils.debugLog(LOGID, "---PayNow---" + "\n" + serverResponse
						+ "\n---End---");

				ObjectMapper objectMapper = new ObjectMapper();

				// If readValue throws, the field keeps this empty response instead of the one from
				// an earlier request.
				payNowResponse = new PayNowResponse();

				try {
					objectMapper.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);

					// Get response from server.
					payNowResponse = objectMapper.readValue(serverResponse,
							PayNowResponse.class);

					// Maintenance is checked before success, so a maintenance response never
					// starts a payment.
					ServerMaintainance serverMaintenance = payNowResponse
							.getServer_maintenance();

					// A response with no maintenance block is treated the same as maintenance
					// being off.
					if (serverMaintenance == null
							|| !serverMaintenance.isStatus()) {
						if (payNowResponse.isSuccess()) {

							// Check for payment type.
							String paymentType = payNowResponse
									.getPaymentMethod();
							ALCUtils.debugLog(LOGID, "paymentType is:"
									+ paymentType);
							// Cash skips any payment screen and goes straight to order_complete.
							// The progress dialog stays up until that response arrives.
							if (paymentType.equalsIgnoreCase(PAYMENT_TYPE_CASH)) {

								// Send success details to server.
								requestForOrderComplete(serverResponse, true);

							} else if (paymentType
									.equalsIgnoreCase(PAYMENT_TYPE_PAYPAL)) {
								progressDialog.dismiss();
								// The PayPal screen is launched when the client id or the account
								// is non-empty.
								if (!TextUtils.isEmpty(payNowResponse
										.getPaymentInfo().getClientId())
										|| !TextUtils.isEmpty(payNowResponse
												.getPaymentInfo().getAccount())) {
									startPaypalService(payNowResponse
											.getPaymentInfo().getClientId());
									BigDecimal amount = new BigDecimal(0);
									// The total string was written by createAndAddTopSectionView
									// with the currency's decimal count, for example "12.50". If
									// it does not parse as a number, the PayPal amount stays at
									// zero.
									try {
										amount = new BigDecimal(mShoppingBag
												.getTotalPrice());
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}

									GlobalVariables.isComingFromDetailView = true;
									makePaypalPayment(amount, mShoppingBag
											.getCurrencyCode(), payNowResponse
											.getOrderNumber(), payNowResponse
											.getPaymentInfo().getClientId(),
											payNowResponse.getPaymentInfo()
													.getAccount());
								} else {
									// No payment info from server.
									showNoServerInfoErrorMessage();
								}

							} else if (paymentType
									.equalsIgnoreCase(PAYMENT_TYPE_JUDO)) {
								progressDialog.dismiss();
								// The Judo screen is launched when any one of id, secret or token
								// is non-empty.
								if (!TextUtils.isEmpty(payNowResponse
										.getPaymentInfo().getId())
										|| !TextUtils.isEmpty(payNowResponse
												.getPaymentInfo().getSecret())
										|| !TextUtils.isEmpty(payNowResponse
												.getPaymentInfo().getToken())) {

									GlobalVariables.isComingFromDetailView = true;

									makeOneClickJudoPayment(
											OrderPaymentActivity.this,
											mShoppingBag.getTotalPrice(),
											payNowResponse.getPaymentInfo()
													.getId(),
											payNowResponse.getPaymentInfo()
													.getToken(),
											payNowResponse.getPaymentInfo()
													.getSecret(),
											payNowResponse.getOrderNumber(),
											ALCUtils.getDeviceID(),// Customer
																	// reference
											null,// Customer email
											null,// Customer phone
											false,// get access to pin the card
											AddCardActivity2.class, SERVER);
								} else {
									// No payment info from server.
									showNoServerInfoErrorMessage();
								}

							} else if (paymentType
									.equalsIgnoreCase(PAYMENT_TYPE_DPS)) {
								progressDialog.dismiss();
								// The card type list becomes an array. An empty list counts as no
								// card types in the check below.
								String[] cardTypes = payNowResponse
										.getPaymentInfo()
										.getCardtypes()
										.toArray(
												new String[payNowResponse
														.getPaymentInfo()
														.getCardtypes().size()]);
								if (!TextUtils
										.isEmpty(payNowResponse
												.getPaymentInfo().getUsername())
										|| !TextUtils.isEmpty(payNowResponse
												.getPaymentInfo().getPassword())
										|| cardTypes.length != 0) {
									GlobalVariables.isComingFromDetailView = true;

									// The amount is always formatted with 2 as the decimal count,
									// whatever the currency setting is. For example, a total of
									// "12.5" is sent as "12.50".
									DPSPayment.makePayment(
											OrderPaymentActivity.this,
											payNowResponse.getPaymentInfo()
													.getUsername(),
											payNowResponse.getPaymentInfo()
													.getPassword(), ALCUtils
													.decimalFormattedString(
															2,
															ALCUtils.getDecimalValue(mShoppingBag
																	.getTotalPrice())),
											mShoppingBag.getCurrencyCode(),
											payNowResponse.getOrderNumber(),
											cardTypes);
								} else {
									// No payment info from server.
									showNoServerInfoErrorMessage();
								}

							} else if (paymentType
									.equalsIgnoreCase(PAYMENT_TYPE_WEB)) {
								progressDialog.dismiss();
								String redirectUrl = payNowResponse
										.getPaymentInfo().getRedirectUrl();
								String successTrigger = payNowResponse
										.getPaymentInfo().getSuccessTrigger();
								String failureTrigger = payNowResponse
										.getPaymentInfo().getFailureTrigger();

								ALCUtils.debugLog(LOGID, "redirectUrl: "
										+ redirectUrl + "successTrigger: "
										+ successTrigger);

								// The web screen is launched when any one of the URL or triggers
								// is non-empty.
								if (!TextUtils.isEmpty(redirectUrl)
										|| !TextUtils.isEmpty(successTrigger)
										|| !TextUtils.isEmpty(failureTrigger)) {
									GlobalVariables.isComingFromDetailView = true;

									Intent intent = new Intent(
											OrderPaymentActivity.this,
											WebPaymentActivity.class);
									intent.putExtra("redirectUrl", redirectUrl);
									intent.putExtra("successTrigger",
											successTrigger);
									intent.putExtra("failureTrigger",
											failureTrigger);
									startActivityForResult(intent, REQUEST_WEB);
								} else {
									// No payment info from server.
									showNoServerInfoErrorMessage();
								}

							}
						} else {
							// On failure, the server's message is shown along with its goto value,
							// which decides where OK leads.
							progressDialog.dismiss();
							// Server error.
							showPayNowErrorAlertMessage("",
									payNowResponse.getMessage(),
									payNowResponse.getGoto());
						}
					} else {
						// Server maintenance ongoing.
						progressDialog.dismiss();
						// During maintenance only the server's message is shown, and no payment
						// screen is opened.
						showToastMessage(payNowResponse.getServer_maintenance()
								.getMessage());
					}

				} catch (JsonGenerationException e) {
					e.printStackTrace();
					progressDialog.dismiss();
				} catch (JsonMappingException e) {
					e.printStackTrace();
					progressDialog.dismiss();
				} catch (IOException e) {
					e.printStackTrace();
					progressDialog.dismiss();
				}
				break;
			case 1:
				// The progress dialog is dismissed in this case as well as in the one below.
				showToastMessage(3);
				progressDialog.dismiss();
				break;

			case 3:
				showToastMessage(2);
				progressDialog.dismiss();
				break;
			}
		}
	}

}
