/*
 * Abstract fragment base that shows a payment authorisation message built from an amount and a
 * merchant's names. The amount and merchant ID are read from on-screen fields when those fields
 * are set, and from session values otherwise. retrieveMerchantName looks the merchant up on a new
 * thread and stores its trading and statement names in the session. On success it posts a Runnable
 * through h that calls showPaymentMessage, which reads those session entries back and fades the
 * message in. Until a merchant name has been stored, showPaymentMessage hides the message.
 */
package com.belvinor.judo;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinor.util.ALCUtils;
import com.judopay.android.api.action.Callback;
import com.judopay.android.api.action.MerchantAction;
import com.judopay.android.api.data.BaseData;
import com.judopay.android.api.data.BaseRequest;
import com.judopay.android.api.data.MerchantDetails;
import com.judopay.android.library.ui.PriceTextView;

public abstract class PaymentFragment extends BaseFragment {

	/** Simple abstract TextWatcher implementation. */
	protected static abstract class SimpleTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		/**
		 * Drops the position arguments and passes only the new text to the one-argument overload
		 * that subclasses implement.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			onTextChanged(s);
		}
		@Override
		public void afterTextChanged(Editable s) {}

		/**
		 * @see TextWatcher#onTextChanged(CharSequence, int, int, int)
		 */
		public abstract void onTextChanged(CharSequence s);
	}
	
	PriceTextView amountText;
	TextView message;
	EditText merchantIdText;
	
	/**
	 * Parses amountText with BaseRequest.makeFloat when the field exists, and gives 0 for null
	 * text. Without the field it falls back to the session value "amount".
	 */
	protected float getAmount() {
		float amount;
		if(amountText != null) {
			CharSequence txt = amountText.getText();
			amount = txt==null? 0 : BaseRequest.makeFloat(txt.toString()).floatValue();
		} else {
			amount = getSessionFloat("amount");
		}
		return amount;
	}
	/**
	 * Same field-then-session pattern as getAmount: null field text gives null, and a missing
	 * field reads session "judoId".
	 */
	protected String getMerchantID() {
		String id;
		if(merchantIdText != null) {
			CharSequence txt = merchantIdText.getText();
			id = txt==null? null : txt.toString();
		} else {
			id = getSessionVar("judoId");
		}
		return id;
	}
	
	protected void retrieveMerchantName() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String merchantID = getMerchantID();
					// A blank ID ends the thread after logging, so no session names are stored and
					// showPaymentMessage keeps hiding the message.
					if(BaseData.isBlank(merchantID)) {
						Log.i(getLogcatTag(), "No merchant ID available...");
					} else {
						Thread.sleep(50);
						MerchantAction maction = MerchantAction.getInstance();
						maction.getMerchantByID(getContext(), 
								merchantID, 
								new Callback<MerchantDetails>(getActivity()) {
									@Override
									protected void onSuccess(MerchantDetails t) {
										Log.i(getLogcatTag(), "Found merchant: " + t);
										if (t != null) {
											setSessionVar("MerchantName", t.getTradingName());
											setSessionVar("MerchantStatementName", t.getAppearsOnStatementAs());
											// The message update is posted through h rather than
											// run in the callback, and it runs only when getAmount
											// is not blank.
											h.post(new Runnable() {
												@Override
												public void run() {
													if(!BaseData.isBlank(getAmount())) {
														showPaymentMessage();
													}
												}
											});
										}
									}
									@Override
									protected void onError(Exception e) {
										Log.e(getLogcatTag(), e.getMessage(), e);
									}
								});
					}
				} catch (Exception e) {
					// Any exception while starting the lookup, including an interrupted sleep,
					// goes to showError from this background thread.
					showError(e);
				}
			}}).start();
	}
	
	protected void showPaymentMessage() {
		try {
			float amount = getAmount();
			String merchantName =  getSessionVar("MerchantName");
			String appearOnStatementAs = getSessionVar("MerchantStatementName");
			// Both conditions are needed. With an amount of 0, or before a merchant name is in the
			// session, the message is set INVISIBLE instead.
			if (amount > 0 && merchantName != null) {
				// Format arguments are passed in the order amount, merchant name, statement name.
				// The string resource is looked up by name through ALCUtils.
				String msg = getString(ALCUtils.getResourceId("string", "payment_auth"), amount, merchantName, appearOnStatementAs);
				message.setText(msg);
				AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Visibility is set only after the fade from alpha 0 to 1 has finished.
						message.setVisibility(View.VISIBLE);
					}});
				message.startAnimation(anim);
			} else {
				message.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			showError(e);
		}
	}
}
