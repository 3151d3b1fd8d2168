/*
 * Collects billing and, for shipping orders, ship-to details for the ShoppingBag passed in through
 * the launching intent, then returns the updated bag as the activity result. setupViews builds a
 * two-page pager holding a billing page and a ship-to page, fills the fields from the bag, and
 * cuts the pager to one page for pickup orders. The entry-type extra and the bag's delivery type
 * together decide which page opens, which fields validate() checks and which parts onSaveClick
 * writes back. The ship-to address comes from OrderMapActivity, whose reply also sets mLatLng.
 */
package com.belvinor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinor.parse.BillingInfo;
import com.belvinor.parse.ShipTo;
import com.belvinor.parse.ShippingInfo;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.ui.widget.SlidingTabLayout;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.StringWriter;

public class PersonalDetailActivity extends BaseMenuOrderActivity 
{
	/**
	 * Both keys are read with a default of true in setupViews and written only by onSaveClick
	 * after validation passes.
	 */
	public static final String KEY_REMEMBER_BILLING_DETAIL = "RememberBillingDetail";
	public static final String KEY_REMEMBER_DELIVERY_DETAIL = "RememberDeliveryDetail";
	/**
	 * A missing extra reads as 0, which matches neither ENTRY_BILLING nor ENTRY_SHIPPING, so for
	 * shipping orders neither section is validated or saved.
	 */
	public static final String ENTRY_TYPE = "entry.type";
	public static final int ENTRY_BILLING = 0x20;
	public static final int ENTRY_SHIPPING = 0x21;
	
	private ViewPager mViewPager;
	private SlidingTabLayout mSlidingTabLayout;
	private Button sameAsShippingAddress;
	private SwitchCompat mSwitchBilling;
	private SwitchCompat mSwitchDelivery;
	private TextView rememberBillingText;
	private TextView rememberDeliveryText;
	private EditText bFirstName;
	private EditText bLastName;
	private EditText bPhoneNumber;
	private EditText bEmail;
	private EditText bAddress;
	private EditText sFirstName;
	private EditText sLastName;
	private EditText sPhoneNumber;
	private EditText sEmail;
	private Button sAddress;
	private ShoppingBag mShoppingBag;
	/**
	 * Request code for the map picker; onActivityResult ignores replies under any other code.
	 */
	public static final int REQUEST_ADDRESS = 0x1234;
	/**
	 * Stays null until a saved ShipTo is prefilled or the map picker returns a point; a null value
	 * means saved ShipTo objects get no coordinates.
	 */
	private LatLng mLatLng = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The bag must be supplied under this key, because setupViews dereferences it without a
		// null check.
		mShoppingBag = (ShoppingBag) getIntent().getParcelableExtra("shoppingBag");
		setupViews();
	}
	
	public void setupViews() 
	{
    	setHeaderText("Personal Detail");
    	setFooterCenterButton(197, 40, "btn_save");
		mBtnFooterCenter.setText("Save");
		
		mBtnFooterCenter.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onSaveClick();
			}
		});
		
		// The inflated view goes into mMainContainer, which this class inherits, so the fields
		// below are looked up in it.
		View view = getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "personal_detail_view"), null);
		mMainContainer.addView(view);
		 
		  // Instantiate a ViewPager and a PagerAdapter.
		TabViewPagerAdapter tabAdapter = new TabViewPagerAdapter();
		// Starts with both pages; the pickup branch below lowers this to 1, and setCount then
		// refreshes the pager.
		tabAdapter.setCount(2);
		mViewPager = (ViewPager) view.findViewById(ALCUtils.getResourceId("id", "view_pager"));
		mViewPager.setAdapter(tabAdapter);
		
		// If shipping
		if(getIntent().getIntExtra(ENTRY_TYPE, 0)==ENTRY_SHIPPING) 
			mViewPager.setCurrentItem(1);
		
		mSlidingTabLayout = (SlidingTabLayout) findViewById(ALCUtils.getResourceId("id", "sliding_tabs"));
		mSlidingTabLayout.setCustomTabView(ALCUtils.getResourceId("layout", "tab_indicator_simple"), ALCUtils.getResourceId("id", "title"));
		for(int i=0; i<2; i++)
			mSlidingTabLayout.setContentDescription( tabAdapter.titleForTab(i) );
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setViewPager(mViewPager);
		mSlidingTabLayout.setSelectedIndicatorColors(ALCSettings.HEADER_COLOR );
		mSlidingTabLayout.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		
		
		sameAsShippingAddress = (Button) view.findViewById(ALCUtils.getResourceId("id", "same_as_shipping"));
		sameAsShippingAddress.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		sameAsShippingAddress.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		sameAsShippingAddress.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onSameAsShippingAddressClick();
			}
		});
		// If PICKUP
		if (mShoppingBag.getDeliveryType() == null || mShoppingBag.getDeliveryType().equalsIgnoreCase("pickup")) 
		{
			// Orders with no delivery type count as pickup, so they show only the billing page,
			// with no tabs and no copy button.
			mSlidingTabLayout.setVisibility(View.GONE);
			sameAsShippingAddress.setVisibility(View.GONE);
			tabAdapter.setCount(1);
		}
		
		// Billing Section
		rememberBillingText = (TextView) view.findViewById(ALCUtils.getResourceId("id", "billing_remember_text"));
		rememberBillingText.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		rememberBillingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		mSwitchBilling = (SwitchCompat) findViewById(ALCUtils.getResourceId("id", "btn_billing_remember_toggle"));
		// The switch state is only saved on a successful save, so an unsaved toggle is lost.
		mSwitchBilling.setChecked(ALCUtils.getSharedPreference().getBoolean(KEY_REMEMBER_BILLING_DETAIL, true));
        
        // Shipping Section
  		rememberDeliveryText = (TextView) view.findViewById(ALCUtils.getResourceId("id", "delivery_remember_text"));
  		rememberDeliveryText.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
  		rememberDeliveryText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
  		mSwitchDelivery = (SwitchCompat) findViewById(ALCUtils.getResourceId("id", "btn_delivery_remember_toggle"));
  		mSwitchDelivery.setChecked(ALCUtils.getSharedPreference().getBoolean(KEY_REMEMBER_DELIVERY_DETAIL, true));
        
		bFirstName = (EditText) view.findViewById(ALCUtils.getResourceId("id", "fname"));
		bFirstName.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		
		bLastName = (EditText) view.findViewById(ALCUtils.getResourceId("id", "lname"));
		bLastName.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		
		bPhoneNumber = (EditText) view.findViewById(ALCUtils.getResourceId("id", "phone"));
		bPhoneNumber.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		
		bEmail = (EditText) view.findViewById(ALCUtils.getResourceId("id", "email"));
		bEmail.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		
		bAddress = (EditText) view.findViewById(ALCUtils.getResourceId("id", "address"));
		bAddress.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		
		sFirstName = (EditText) view.findViewById(ALCUtils.getResourceId("id", "sfname"));
		sFirstName.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		
		sLastName = (EditText) view.findViewById(ALCUtils.getResourceId("id", "slname"));
		sLastName.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		
		sPhoneNumber = (EditText) view.findViewById(ALCUtils.getResourceId("id", "sphone"));
		sPhoneNumber.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		
		sEmail = (EditText) view.findViewById(ALCUtils.getResourceId("id", "semail"));
		sEmail.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		
		sAddress = (Button) view.findViewById(ALCUtils.getResourceId("id", "saddress"));
		sAddress.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		sAddress.setFocusable(true);
		sAddress.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The button disables itself so repeated taps cannot launch several map screens,
				// and onResume turns it back on.
				sAddress.setEnabled(false);
				hideSoftKeyboard();
				pushMapAddressActivity();
			}
		});
		
		// SHIPPING
		if (mShoppingBag.getDeliveryType() != null && mShoppingBag.getDeliveryType().equalsIgnoreCase("shipping")) 
		{
			// Coordinates are restored with the address so that reopening the map can send the
			// previous point.
			if ((mShoppingBag.getShippingInfo() != null) && (mShoppingBag.getShippingInfo().getShipTo()) !=null ) 
			{
				sFirstName.setText(mShoppingBag.getShippingInfo().getShipTo().getFirstName());
				sLastName.setText(mShoppingBag.getShippingInfo().getShipTo().getLastName());
				sPhoneNumber.setText(mShoppingBag.getShippingInfo().getShipTo().getPhone());
				sEmail.setText(mShoppingBag.getShippingInfo().getShipTo().getEmail());
				sAddress.setText(mShoppingBag.getShippingInfo().getShipTo().getAddress());
				mLatLng = new LatLng(mShoppingBag.getShippingInfo().getShipTo().getLa(), mShoppingBag.getShippingInfo().getShipTo().getLo());
			}
		}
		
		if ((mShoppingBag.getDeliveryType() == null || mShoppingBag.getDeliveryType().equalsIgnoreCase("shipping") || mShoppingBag.getDeliveryType().equalsIgnoreCase("pickup")) 
				&& mShoppingBag.getBillingInfo() != null) 
		{
			// Billing is prefilled for shipping, pickup or a missing delivery type, but only when
			// the bag already holds a BillingInfo.
			bFirstName.setText(mShoppingBag.getBillingInfo().getFirstName());
			bLastName.setText(mShoppingBag.getBillingInfo().getLastName());
			bPhoneNumber.setText(mShoppingBag.getBillingInfo().getPhone());
			bEmail.setText(mShoppingBag.getBillingInfo().getEmail());
			bAddress.setText(mShoppingBag.getBillingInfo().getAddress());
		}
		
	}
	
	private void pushMapAddressActivity() 
	{
		// The previous address and point are sent only as a pair, and only when the address text
		// is not blank.
		Intent orderMapIntent = new Intent(this, OrderMapActivity.class);
		
		if (sAddress.getText().toString().trim().length() > 0 && mLatLng != null) 
		{
			orderMapIntent.putExtra("shippingAddress", sAddress.getText().toString().trim());
			orderMapIntent.putExtra("latLong", mLatLng);
		}
		// getLocation comes from the base class. Its value is sent on every launch, whether or not
		// a previous address exists.
		orderMapIntent.putExtra("currentLocation", getLocation());
		startActivityForResult(orderMapIntent, REQUEST_ADDRESS);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK)
		{
			// The reply uses the key "latLng", not the "latLong" key used when launching.
			sAddress.setText(intent.getStringExtra("address"));
			mLatLng = intent.getParcelableExtra("latLng");
		}

	}
	
	/**
	 * The pages are the pager's own child views from the layout, not views built here, so position
	 * 0 is the billing page and position 1 is the ship-to page.
	 */
	private class TabViewPagerAdapter extends PagerAdapter 
	{
		private int mCount;
	
	    @Override
	    public Object instantiateItem(ViewGroup collection, int position) 
	    {
	    	// Returns the existing child at the given index. isViewFromObject then matches it by
	    	// identity.
	    	return mViewPager.getChildAt(position);
	    }
	
	    @Override
	    public int getCount() 
	    {
	    	return mCount;
	    }
	    
		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			return view == ((View)object);
		}    
	
	    @Override
	    public CharSequence getPageTitle(int position) 
	    {
	    	return titleForTab( position );
	    }
	    
	    public String titleForTab(int position)
	    {
	    	// Any position other than 0 gets the ship-to title.
	    	return position == 0 ? getString(ALCUtils.getResourceId("string", "billing")) : getString(ALCUtils.getResourceId("string", "shipping_to"));
	    }
	    
	    public void setCount(int count)
	    {
	    	mCount = count;
	    	// The pager caches the count, so without this notification a change from 2 to 1 would
	    	// not hide the second page.
	    	notifyDataSetChanged();
	    }
	}
	
	private void sendResult() 
	{
		Intent callbackIntent = new Intent();
		// The result goes under "mShoppingBag", which is a different key from the "shoppingBag"
		// key read in onCreate. Callers must read it under this name.
		callbackIntent.putExtra("mShoppingBag", mShoppingBag);
		setResult(RESULT_OK, callbackIntent);
		finish();
	}
	
	private void onSameAsShippingAddressClick() 
	{
		// Copies the text only. mLatLng is not involved because BillingInfo takes no coordinates
		// here.
		bFirstName.setText(sFirstName.getText().toString());
		bLastName.setText(sLastName.getText().toString());
		bPhoneNumber.setText(sPhoneNumber.getText().toString());
		bEmail.setText(sEmail.getText().toString());
		bAddress.setText(sAddress.getText().toString());
	}
	
	private void onSaveClick() 
	{
		hideSoftKeyboard();
		// Nothing is written to the bag or to preferences unless validate() passes. On failure the
		// activity stays open and validate has already shown a toast.
		if (validate()) 
		{
			//SHIPPING (Shipping Address & Billing Address)
			if (mShoppingBag.getDeliveryType() != null && mShoppingBag.getDeliveryType().equalsIgnoreCase("shipping")) 
			{
				// Shipping entry saves the ship-to details and also any billing details, and it
				// stores both remember switches.
				if(getIntent().getIntExtra(ENTRY_TYPE, 0)==ENTRY_SHIPPING)
				{
					// ADD Shipping Info
					ShipTo shipTo = new ShipTo();
					shipTo.setFirstName(sFirstName.getText().toString().trim());
					shipTo.setLastName(sLastName.getText().toString().trim());
					shipTo.setPhone(sPhoneNumber.getText().toString().trim());
					shipTo.setEmail(sEmail.getText().toString().trim());
					shipTo.setAddress(sAddress.getText().toString().trim());
					if (mLatLng != null) 
					{
						shipTo.setLa( mLatLng.latitude );
						shipTo.setLo( mLatLng.longitude );
					}
					// Keeps the existing ShippingInfo object and only swaps its ShipTo. A new
					// ShippingInfo is created only when the bag has none.
					if (mShoppingBag.getShippingInfo() != null) 
						mShoppingBag.getShippingInfo().setShipTo( shipTo );
					else
					{
						ShippingInfo shippingInfo = new ShippingInfo();
						shippingInfo.setShipTo(shipTo);
						mShoppingBag.setShippingInfo(shippingInfo);
					}
					// ADD Billing Info
					if (validateFields(bFirstName)) 
					{
						// This branch is reached only when bFirstName is not blank. validate() has
						// already required all billing fields once any one is filled, so a fully
						// empty billing page leaves the bag's BillingInfo unchanged.
						BillingInfo billingInfo = new BillingInfo();
						billingInfo.setFirstName(bFirstName.getText().toString().trim());
						billingInfo.setLastName(bLastName.getText().toString().trim());
						billingInfo.setPhone(bPhoneNumber.getText().toString().trim());
						billingInfo.setEmail(bEmail.getText().toString().trim());
						billingInfo.setAddress(bAddress.getText().toString().trim());
						mShoppingBag.setBillingInfo(billingInfo);
					}
					// Remember user detail
					ALCUtils.setBooleanPreference(KEY_REMEMBER_DELIVERY_DETAIL, mSwitchDelivery.isChecked());
					ALCUtils.setBooleanPreference(KEY_REMEMBER_BILLING_DETAIL, mSwitchBilling.isChecked());

				}
				else if(getIntent().getIntExtra(ENTRY_TYPE, 0)==ENTRY_BILLING)
				{
					// ADD Billing Info 
					BillingInfo billingInfo = new BillingInfo();
					billingInfo.setFirstName(bFirstName.getText().toString().trim());
					billingInfo.setLastName(bLastName.getText().toString().trim());
					billingInfo.setPhone(bPhoneNumber.getText().toString().trim());
					billingInfo.setEmail(bEmail.getText().toString().trim());
					billingInfo.setAddress(bAddress.getText().toString().trim());
					mShoppingBag.setBillingInfo(billingInfo);
					
					// Remember user detail
					ALCUtils.setBooleanPreference(KEY_REMEMBER_BILLING_DETAIL, mSwitchBilling.isChecked());
				}
				
			} 
			else if(mShoppingBag.getDeliveryType() == null || mShoppingBag.getDeliveryType().equalsIgnoreCase("pickup"))
			{
				// ADD Billing Info 
				BillingInfo billingInfo = new BillingInfo();
				billingInfo.setFirstName(bFirstName.getText().toString().trim());
				billingInfo.setLastName(bLastName.getText().toString().trim());
				billingInfo.setPhone(bPhoneNumber.getText().toString().trim());
				billingInfo.setEmail(bEmail.getText().toString().trim());
				billingInfo.setAddress(bAddress.getText().toString().trim());
				mShoppingBag.setBillingInfo(billingInfo);
				
				// Remember user detail
				ALCUtils.setBooleanPreference(KEY_REMEMBER_BILLING_DETAIL, mSwitchBilling.isChecked());	
			}
			
			// Every validated save returns RESULT_OK, including cases no branch above covers, such
			// as shipping with no entry type or another delivery type. In those cases the bag goes
			// back unchanged.
			sendResult();
		}
	}
	
	private boolean validate() 
	{
		// Checks run in sequence instead of returning early, so a ship-to failure and a billing
		// failure can each post a toast.
		boolean isAllFieldsValidated = true;

		// ****** BILLING Section ****** // IN BILLING NOTHING SHOULD BE EMPTY
		if (mShoppingBag.getDeliveryType() == null || mShoppingBag.getDeliveryType().equalsIgnoreCase("pickup") 
				|| (mShoppingBag.getDeliveryType().equalsIgnoreCase("shipping") && (getIntent().getIntExtra(ENTRY_TYPE, 0)==ENTRY_BILLING))) 
		{
			// check all fields are not empty
			if (!validateFields(bFirstName) || !validateFields(bLastName) || !validateFields(bPhoneNumber)|| !validateFields(bAddress)) 
			{
				isAllFieldsValidated = false;
				showToastMessage("Please enter all fields");

			} 
			// check email address
			else if (!ALCUtils.validateEmail(bEmail)) 
			{
				isAllFieldsValidated = false;
				showToastMessage("Please enter valid email");
			}
		}
		
		// ****** SHIPPING Section (If shipping) ******
		if (mShoppingBag.getDeliveryType() != null && mShoppingBag.getDeliveryType().equalsIgnoreCase("shipping") && (getIntent().getIntExtra(ENTRY_TYPE, 0)==ENTRY_SHIPPING)) 
		{
			//Check all fields are not empty
			if (!validateFields(sFirstName) || !validateFields(sLastName) || !validateFields(sPhoneNumber) || !validateFields(sEmail) || !validateFields(sAddress)) 
			{
				isAllFieldsValidated = false;
				showToastInCenter("Please enter all fields");
			} 
			else if (!ALCUtils.validateEmail(sEmail)) 
			{
				isAllFieldsValidated = false;
				showToastInCenter("Please enter valid email");
			}
			//If any billing field is filled, all billing fields and the billing email must be valid
			if(validateFields(bFirstName) || validateFields(bLastName) || validateFields(bPhoneNumber) || validateFields(bEmail) || validateFields(bAddress) || validateFields(bEmail))
			{ 
				if (!validateFields(bFirstName) || !validateFields(bLastName) || !validateFields(bPhoneNumber) || !validateFields(bEmail) || !validateFields(bAddress)) 
				{
					isAllFieldsValidated = false;
					showToastInCenter("Please enter all billing fields");
				} 
				else if (!ALCUtils.validateEmail(bEmail)) 
				{
					isAllFieldsValidated = false;
					showToastInCenter("Please enter valid email");
				}
			}
		}
		// For delivery types other than pickup or shipping, and for shipping with no entry type,
		// neither block runs, so this returns true.
		return isAllFieldsValidated;
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		// Turns the address button back on after the map screen, or any other screen, returns.
		sAddress.setEnabled(true);
	}
	
	private boolean validateFields(Button field) 
	{
		// Trims the text first, so text that is only whitespace counts as empty.
		return !TextUtils.isEmpty(field.getText().toString().trim());
	}
	
	private boolean validateFields(EditText field) 
	{
		return !TextUtils.isEmpty(field.getText().toString().trim());
	}

	@Override
	protected void onCloseClick() 
	{
		finish();
	}
	
	private void hideSoftKeyboard()
	{
		InputMethodManager imm;
		try 
		{
			imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus. The resulting exception is
			// caught below and the keyboard is left as it is.
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void printShoppingBag() 
	{
		ObjectMapper objectMapper = new ObjectMapper();
		// Writes the bag as indented JSON to standard output. If serialization fails, the stack
		// trace is printed, followed by whatever text had already been written.
		objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
		StringWriter objStr = new StringWriter();
		try 
		{
			objectMapper.writeValue(objStr, mShoppingBag);
		} 
		catch (JsonGenerationException e) 
		{
			e.printStackTrace();
		} 
		catch (JsonMappingException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		System.out.println(objStr.toString());
	}
	
}
