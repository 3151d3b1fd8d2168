/*
 * Starts the card payment flow for a calling screen and passes the payment details along as Intent
 * extras. When the stored-cards preference is set it opens the saved-card screen; otherwise it
 * opens manual card entry. The caller gets the outcome in onActivityResult under REQUEST_DPS.
 */
package com.belrinix.dps;

import android.app.Activity;
import android.content.Intent;

public class DPSPayment
{
	public static final String EXTRA_RAW_XML = "raw_xml"; 
	public static final String IS_NEW_CARD = "is.newcard";
	
	public static final int REQUEST_DPS = 295;
	/**
	 * These equal Android's Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so a screen closed
	 * without a result reads as a failed payment.
	 */
	public static final int RESULT_PAYMENT_SUCCESS = -1;
	public static final int RESULT_PAYMENT_FAILED = 0;
	
	public static void makePayment(Activity activity, String userName, String password, String amount,
			String currency, String description, String[] cardTypes)
	{				
		boolean cardsAreSaved = Util.getCardsSavedPref(activity);
		Intent intent;
		// When DPSSelectCardActivity is itself the caller, it is not relaunched, and the call goes
		// on to manual card entry instead.
		if(cardsAreSaved && !(activity instanceof DPSSelectCardActivity))
		{
			intent = new Intent(activity, DPSSelectCardActivity.class);
		}
		else
		{
			intent = new Intent(activity, DPSPaymentActivity.class);
		}
		
		intent.putExtra("amount", amount);
		intent.putExtra("currency", currency);
		intent.putExtra("description", description);
		intent.putExtra("username", userName);
		intent.putExtra("password", password);
		intent.putExtra("card_type",cardTypes);
		activity.startActivityForResult(intent,REQUEST_DPS);
	}
	
}
