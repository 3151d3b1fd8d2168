/*
 * Shows a card-entry screen and stores the card number, expiry and CV2 in the shared session
 * bundle. Once entry is complete it builds a payment request from that bundle, and it sends the
 * request when the pay button is pressed. The CardEntryView listener stores each value and calls
 * checkDetails after CV2, which fills paymentRequest. makePayment then hands that field to
 * PaymentAction and maps the callback onto the host activity's result. The help button either
 * shows help text or resets the entry, depending on whether the card-number field is blank.
 */
package com.belvinor.judo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvinor.util.ALCUtils;
import com.judopay.android.api.action.Callback;
import com.judopay.android.api.action.PaymentAction;
import com.judopay.android.api.data.BaseData;
import com.judopay.android.api.data.PaymentCardRequest;
import com.judopay.android.api.data.PaymentResponse;
import com.judopay.android.api.util.DeviceUuidFactory;
import com.judopay.android.library.ui.CardEntryView;
import com.judopay.android.library.ui.HelpButton;

/**
 * Subclasses supply getEnterPinActivityIntent. The host must be AddCardActivity2, because the
 * payment callbacks cast getActivity() to it and any other host raises ClassCastException.
 */
public abstract class AddCardFragment2 extends BaseFragment {

	CardEntryView cardEntryView;
	HelpButton infoButton;



	/**
	 * Built by checkDetails and read by makePayment, so it stays null until the expiry and CV2
	 * have been entered once.
	 */
	protected PaymentCardRequest paymentRequest;

	protected int getLayoutID() {
		return ALCUtils.getResourceId("layout", "judo_add_card");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(getLayoutID(), container, false);

		// Session values are strings and this one is parsed to a Float; the null check below
		// covers an absent value.
		Float amount = getSessionFloat("amount");
		String merchantName = getSessionVar("MerchantName");
		TextView message = (TextView) view.findViewById(ALCUtils.getResourceId("id", "message"));
		// The pending-payment text appears only with a positive amount and a merchant name.
		// Otherwise the view is INVISIBLE, which keeps its space in the layout.
		if (amount != null && amount > 0 && merchantName != null) {
			String paymentMessage = getString(ALCUtils.getResourceId("string", "payment_pending"), amount, merchantName);
			message.setText(paymentMessage);
			message.setVisibility(View.VISIBLE);
		} else {
			message.setVisibility(View.INVISIBLE);
		}

		cardEntryView = (CardEntryView) view.findViewById(ALCUtils.getResourceId("id","cardEntryView"));
		cardEntryView.setEntryCompleteListener(new CardEntryView.EntryCompleteListener() {
			@Override
			public void onCreditCardEntered(String cardNo) {
				setSessionVar("cardNumber", cardNo);

			}

			@Override
			public void onExpiryAndCV2Entered(String expiry, String cv2) {
				setSessionVar("expiryDate", expiry);
				setSessionVar("cv2", cv2);
				// CV2 is the last field, so the request is built here rather than when the pay
				// button is pressed.
				checkDetails();
			}
		});


		infoButton = (HelpButton) view.findViewById(ALCUtils.getResourceId("id","infoButtonID"));

		infoButton.setHelpClickListener(new HelpButton.HelpClickListener() {
			@Override
			public void onClick(boolean isHelp) {
				if (isHelp) {
                    showMessage(
							getString(ALCUtils.getResourceId("string","help_card_header")),
							getString(ALCUtils.getResourceId("string","help_card_text"))
					);
				} else {
					cardEntryView.reset();
				}
			}
		});
		cardEntryView.getCardNoEditText().addTextChangedListener(new PaymentFragment.SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s) {
				// A blank card number turns the button into help and any text turns it into reset,
				// which selects the branch in onClick above.
				infoButton.setHelp(BaseData.isBlank(s));
			}
		});


		Button payButton = (Button) view.findViewById(ALCUtils.getResourceId("id","payButton"));
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				makePayment();
			}
		});

		// Waits 600 ms before a simulated tap focuses the card field and opens the keyboard.
		showKeyboard(cardEntryView.getCardNoEditText(), 600);


		return view;
	}


	protected void checkDetails() {
		try {
			paymentRequest = new PaymentCardRequest(getContext());

			// With no consumer reference in the session, the device UUID is used instead.
			String cRef = getSessionVar("yourConsumerReference");
			if(BaseData.isBlank(cRef)){
				DeviceUuidFactory factory = new DeviceUuidFactory(getContext());
				cRef = factory.getDeviceUuid();
			}
			paymentRequest.setConsumerReference(cRef);
			paymentRequest.setJudoId(getSessionVar("judoId"));
			paymentRequest.setAmount(getSessionVar("amount"));
			paymentRequest.setMobileNumber(getSessionVar("mobileNumber"));


			paymentRequest.setCardNumber(getSessionVar("cardNumber"));
			paymentRequest.setExpiryDate(getSessionVar("expiryDate"));
			paymentRequest.setCv2(getSessionVar("cv2"));
			paymentRequest.setEmailAddress(getSessionVar("emailAddress"));
			paymentRequest.setPaymentReference(getSessionVar("yourPaymentReference"));
			// Metadata is a nested Bundle, so it is read directly under the SLUG prefix rather
			// than through getSessionVar, which only reads strings.
			paymentRequest.setPaymentMetaData(getSessionBundle().getBundle(BaseFragment.SLUG + "yourPaymentMetaData"));

			hideKeyboard(cardEntryView.getCV2EditText());


		} catch (Exception e) {
			// The error is shown through a posted dialog, and paymentRequest may be left partly
			// filled.
			showError(e);
		}

	}

	protected void makePayment() {
		try {


			PaymentAction paymentAction = PaymentAction.getInstance();
			showProgress(true);
			paymentAction.pay(getContext(), paymentRequest, new Callback<PaymentResponse>(getActivity()) {
				@Override
				protected void onSuccess(PaymentResponse paymentResponse) {

					ALCUtils.debugLogInfo(getLogcatTag(), "PaymentResponse: "+paymentResponse.getRawReceipt());
					// Only the exact result string Success counts. Any other value sets
					// RESULT_CANCELED and shows a non-cancelable dialog whose OK also finishes the
					// activity.
					if(paymentResponse.getResult().equals("Success")){

						ALCUtils.debugLogInfo(getLogcatTag(), "Payment success");

						Intent intent = new Intent();
						// The raw receipt goes back to the caller under the extra
						// payment.response.
						intent.putExtra("payment.response", paymentResponse.getRawReceipt());

						((AddCardActivity2) getActivity()).setResult(Activity.RESULT_OK, intent);

						((AddCardActivity2) getActivity()).finish();

					}else{
						ALCUtils.debugLogInfo(getLogcatTag(), "Payment not success");


						((AddCardActivity2) getActivity()).setResult(Activity.RESULT_CANCELED, new Intent());
						showErrorAlertDialog("Payment failed!", paymentResponse.getMessage(), false, true);
					}


				}

				@Override
				protected void onError(Exception e) {
					ALCUtils.debugLogInfo(getLogcatTag(), "Payment not success : "+e.getMessage());

					((AddCardActivity2) getActivity()).setResult(Activity.RESULT_CANCELED, new Intent());

					// This dialog has no title and can be dismissed with back, which leaves the
					// activity open, while OK finishes it.
					showErrorAlertDialog("", e.getMessage(), true, true);
				}

				@Override
				public void onFinish() {
					showProgress(false);
				}
			});
		} catch (Exception ex){
			// Reached when pay throws synchronously; OK only closes the dialog.
			showErrorAlertDialog("ERROR", "Cannot make payment now.\nPlease contact administrator.", true, false);
		}
	}


	/**
	 * popActivity decides whether OK also finishes the host, and cancelable controls dismissal by
	 * back or by touching outside.
	 */
	private void showErrorAlertDialog(String title, String message, boolean cancelable, final boolean popActivity){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if(!TextUtils.isEmpty(title)){
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setCancelable(cancelable);
		builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// close the dialog and, if requested, the current activity
				dialog.dismiss();
				if(popActivity){
					((AddCardActivity2)getActivity()).finish();
				}
			}
		});

		showDialog(builder);
	}

	private void showDialog(AlertDialog.Builder builder) {
		// Posted to the main-thread handler so it can be called from any thread.
		handler.post(new Runnable() {
			public void run() {
				final AlertDialog alert = builder.create();
				alert.show();

			}
		});
	}

}
