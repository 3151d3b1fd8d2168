/*
 * Shows the order's payment instructions as HTML in a WebView added to the base layout's main
 * container, with a Continue footer button that passes the shopping bag and order settings on to
 * the delivery screen when delivery types exist, or straight to payment otherwise. Continue
 * disables the footer buttons, and onResume enables them again when the user comes back.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.MenuOrderSettings;
import com.belvinor.util.ALCSettings;

public class PaymentInstructionActivity extends BaseMenuOrderActivity
{
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		final MenuOrderSettings mos = getIntent().getParcelableExtra("menuOrderSettings");
		
		setFooterCenterButton(197, 38, "btn_ordernow");
		
		mBtnFooterCenter.setText("Continue");
		mBtnFooterCenter.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// Disabling both buttons stops a second tap from launching another screen before
				// this one leaves.
				mBtnFooterLeft.setEnabled(false);
				mBtnFooterCenter.setEnabled(false);
				
				// With an empty delivery type list (size 0), the delivery step is skipped.
				if(mos.getDeliveryTypeList().size() > 0)
				{
					Intent deliveryIntent = new Intent(PaymentInstructionActivity.this, DeliveryActivity.class);
					deliveryIntent.putExtra("shoppingBag", (Parcelable) getIntent().getParcelableExtra("shoppingBag"));
					deliveryIntent.putExtra("menuOrderSettings", mos);
					startActivity(deliveryIntent);
				}
				else
				{
					Intent paymentIntent = new Intent(PaymentInstructionActivity.this, OrderPaymentActivity.class);
					paymentIntent.putExtra("shoppingBag", (Parcelable) getIntent().getParcelableExtra("shoppingBag"));
					paymentIntent.putExtra("menuOrderSettings", mos);
					startActivity(paymentIntent);
				}
			}
		});
		
		WebView wv = new WebView(this);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int progress)
			{
				// The loading view stays up until progress reaches 100.
				if(progress < 100)
				{
					showLoadingView();
				}
				else
				{
					hideLoadingView();
				}
			}
		});
		wv.setBackgroundColor(ALCSettings.BG_COLOR);
		// With a null base URL, the instruction string is rendered as inline HTML.
		wv.loadDataWithBaseURL(null, mos.getInstruction_message(), "text/html", "UTF-8", null);
		
		mMainContainer.addView(wv);
	}
	
	// onResume handler event for current activity
	@Override
	public void onResume()
	{
		super.onResume();
		
		mBtnFooterLeft.setEnabled(true);
		mBtnFooterCenter.setEnabled(true);
		
		// The page view is recorded on every resume, not only on first display.
		GAUtils.trackPageView("View payment instructions");
	}
}
