/*
 * Card entry screen for one payment. It reads the amount, currency, description and credentials
 * from the launching Intent into a Transaction. As the user types, it formats the card number and
 * expiry fields and moves focus to the next empty field once one is full. Pressing pay validates
 * the form and hands a Card with the Transaction to a MakePaymentProcess task. When the task
 * finishes, success may store a masked DPSCard via Util and then closes the screen; failure shows
 * the response's help text or a no-connection message.
 */
package com.belrinix.dps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrinix.dpspayment.R;

import java.util.Calendar;

public class DPSPaymentActivity extends Activity implements
		View.OnClickListener
{
	private EditText txtCardNumber;
	private EditText txtExpiryDate;
	private EditText txtCVV;
	private Button btnPayNow;
	/**
	 * Its checked state is read only after a successful payment, where it decides whether the card
	 * is saved.
	 */
	private CompoundButton btnRememberCard;
	private Spinner spinnerCardType;
	/**
	 * Built once in init from the Intent extras and reused for every pay attempt made on this
	 * screen.
	 */
	private Transaction transaction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		this.setTitle("");
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The theme is applied before setContentView so that the inflated layout picks it up.
		this.setTheme(R.style.DPSTheme);
		setContentView(R.layout.dps_payment_layout);
		// init must run after setContentView, because it looks up every view by id in the inflated
		// layout.
		init();
	}
	
	private void init()
	{
		txtCardNumber = (EditText) findViewById(R.id.dps_payment_TxtCardNumber);
		txtExpiryDate = (EditText) findViewById(R.id.dps_payment_TxtExpires);
		txtCVV = (EditText) findViewById(R.id.dps_payment_TxtCVV);
		
		txtCVV.addTextChangedListener(new CVVTextWatcher());
		txtCardNumber.addTextChangedListener(new CardNumberTextWatcher());
		txtExpiryDate.addTextChangedListener(new ExpiryDateTextWatcher());
		
		btnPayNow = (Button) findViewById(R.id.dps_payment_BtnPayNow);
		btnPayNow.setOnClickListener(this);
		
		btnRememberCard = (CompoundButton) findViewById(R.id.dps_payment_Remember);
		
		spinnerCardType = (Spinner)findViewById(R.id.dps_payment_SpinnerCardType);
		final LinearLayout cvvHelpTouchArea = (LinearLayout) findViewById(R.id.dps_payment_CvvHelpArea);
		
		Intent intent = getIntent();
		String amount = intent.getStringExtra("amount");
		String currency = intent.getStringExtra("currency");
		String description = intent.getStringExtra("description");
		String userName = intent.getStringExtra("username");
		String password = intent.getStringExtra("password");
		// Extras missing from the Intent arrive as null and are passed on to the Transaction
		// unchanged.
		transaction = new Transaction(amount, currency, description,
				userName, password);
		
		// The card_type extra is required, since the loop below iterates the array directly.
		String[] cardTypes = intent.getStringArrayExtra("card_type");
		
		TextView tvDescription = (TextView) findViewById(R.id.dps_transaction_info_tvMerchantDescription);
		TextView tvAmount = (TextView) findViewById(R.id.dps_transaction_info_tvAmount);
		tvDescription.setText(transaction.getDescription());
		// For amount "10.00" and currency "NZD" this shows the symbol from Util followed by "10.00
		// NZD".
		String sAmount = Util.getCurrencySymbol(currency) + amount + " " + currency;
		tvAmount.setText(sAmount);
		
		// The adapter hides its last item, the placeholder added after the real card types, by
		// reporting one fewer item than it actually holds.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.dps_payment_cardtype)
		{  
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// getCount() is one less than the stored size, so this position is the
				// placeholder's index; its text is cleared and shown as a grey hint instead.
				if (position == getCount()) {
					((TextView)v.findViewById(R.id.dps_payment_SpinnerCardTypeItem)).setText("");
					
					((TextView)v.findViewById(R.id.dps_payment_SpinnerCardTypeItem)).setHint(getItem(getCount())); //"Hint to be displayed"
				}
				return v;
			}

			@Override
			public int getCount() {
				return super.getCount()-1; // you dont display last item. It is used as hint.
			}

		};
		
		for(String s : cardTypes)
		{
			adapter.add(s);
		}
		
		
		// Added last so that it becomes the hidden placeholder; onClick compares the selection
		// with this exact text to detect that no type was chosen.
		adapter.add("Card Type");
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCardType.setAdapter(adapter);
		// With two card types the adapter holds three items and getCount() is 2, so selecting
		// index 2 shows the placeholder hint as the initial choice.
		spinnerCardType.setSelection(adapter.getCount());
		
		// Each tap builds a fresh help dialog, and its Ok button only dismisses it.
		cvvHelpTouchArea.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View view)
			{
				final Dialog dialog = new Dialog(DPSPaymentActivity.this);
				dialog.setContentView(R.layout.dps_payment_cvv_help_dialog);
				dialog.setTitle("CVV help");
				Button btnOk = (Button) dialog.findViewById(R.id.dps_payment_cvv_help_BtnOk);
				btnOk.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();					
					}
				});
				
				dialog.show();
			}
		});
	}
	
	/**
	 * Masks a card number to its last four characters, e.g. 4111111111111111 becomes x-1111;
	 * strings of five characters or fewer come back unchanged. String.valueOf turns a null
	 * argument into the text "null" instead of throwing.
	 */
	private String getSimplifiedCardNumber(String number)
	{
		String s = String.valueOf(number);
		if(s.length() > 5)
		{
			s = "x-" + s.substring(s.length()-4, s.length());
		}		
		return s;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.dps_payment_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean toReturn = false;
		int itemId = item.getItemId();		
		// Exit finishes without setting a result, so the caller receives the default canceled
		// code, which equals RESULT_PAYMENT_FAILED.
		if (itemId == R.id.dps_payment_Exit)
		{
			finish();
			toReturn = true;
		}
		else 
		{
			toReturn = super.onOptionsItemSelected(item);
		}

		return toReturn;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with one error dialog: card type,
	 * number length, expiry length, month range, expiry against today, then CVV length. Only a
	 * form that passes every check starts the payment task.
	 */
	@Override
	public void onClick(View view)
	{
		//Invalid Card Type
		String cardType = (String)spinnerCardType.getSelectedItem();
		// The placeholder is the default selection, so this catches a form where no type was
		// picked.
		if(cardType.equals("Card Type"))
		{
			displaySimpleError("Invalid Card Type", "No card type selected");
		}
		else
		{
			String cardNumber = txtCardNumber.getText().toString().replaceAll(" ","");
			String cvv = txtCVV.getText().toString();
			// The spaces and slash inserted by the watchers are stripped, so the length checks
			// below count only typed characters, e.g. "1234 5678 9012 3456" counts as 16.
			String expiryDate = txtExpiryDate.getText().toString().replaceAll("/","");
			
			//Invalid Card Number
			if(cardNumber.length() != 16)
			{
				displaySimpleError("Invalid Card Number", "Card number must be 16 digits long");
			}
			//Invalid Expiry Date
			else if(expiryDate.length() != 4)
			{
				displaySimpleError("Invalid Expiry Date", "Expiry date must be 4 characters long");
			}
			else
			{			
				Calendar cal = Calendar.getInstance();
				// substring(2) keeps the last two digits of the four-digit year so it matches the
				// YY part of the MMYY input.
				int year = Integer.parseInt(String.valueOf(cal.get(Calendar.YEAR)).substring(2));
				// Calendar.MONTH is zero-based, the entered month is not
				int month = cal.get(Calendar.MONTH) + 1;
				// The expiry is read as MMYY: for 0527, enteredMonth is 5 and enteredYear is 27.
				// Non-digit characters make parseInt throw NumberFormatException here.
				int enteredYear = Integer.parseInt(expiryDate.substring(2));
				int enteredMonth = Integer.parseInt(expiryDate.substring(0,2));
				// Only months above 12 are rejected here; 00 passes this check.
				if(enteredMonth > 12)
				{
					displaySimpleError("Invalid Expiry Date", "Month must be between 0-12");
				}
				else if((enteredYear == year && enteredMonth < month) || (enteredYear < year))
				{
					// A card stays valid through its expiry month: in month 6 of year 27, an entry
					// of 0627 passes and 0527 fails.
					displaySimpleError("Invalid Expiry Date", "Entered date has expired");
				}
				//Invalid CVV
				else if(cvv.length() < 3)
				{
					// Only the minimum of three is enforced, so longer values pass.
					displaySimpleError("Invalid Cvv", "Card Cvv must be at least 3 digits long");
				}
				//Make transaction request
				else
				{
					try
					{
						// The Card gets the expiry as MMYY without the slash and the number
						// without spaces.
						Card card = new Card(expiryDate, cardNumber, cvv);			
						// execute starts the task, and its outcome arrives in
						// MakePaymentProcessWithSave.onPostExecute rather than here.
						new MakePaymentProcessWithSave(this, card, transaction).execute();		
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				} 
			}
		}
	}
	
	/**
	 * Shows a one-button alert; Ok only cancels it and leaves the form as entered.
	 */
	private void displaySimpleError(String title, String message)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		});	
		
		alertDialogBuilder.setMessage(message);		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * When the CVV reaches four characters, focus moves to the card number if it is empty,
	 * otherwise to the expiry if that is empty; the text itself is never changed.
	 */
	private class CVVTextWatcher implements TextWatcher 
    {
        @Override
        public void afterTextChanged(Editable s) {
        
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) 
        {
        	if(s.toString().length() == 4)
        	{
        		if(txtCardNumber.getText().length() == 0)
        			txtCardNumber.requestFocus();        		
        		else if(txtExpiryDate.getText().length() == 0)
        			txtExpiryDate.requestFocus();
        	}
        }
    }
	
	private class CardNumberTextWatcher implements TextWatcher 
    {
		
		/**
		 * Holds the text this watcher last wrote itself, which lets it recognise its own setText
		 * call.
		 */
		private String currentText = "";
        @Override
        public void afterTextChanged(Editable s) {
        
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) 
        {
        	// The setText below fires onTextChanged again; that second call sees the text just
        	// written and returns without doing anything, which prevents endless re-entry.
        	if(!s.toString().equals(currentText))
        	{
        		String newText = s.toString().replaceAll(" ", "");
        		String oldText = currentText.replaceAll(" ", "");
        		boolean characterWasAdded;
        		
        		// Comparing digit counts without spaces tells typing from deleting, which decides
        		// which way the cursor skips past a space.
        		if(newText.length() > oldText.length())
        			characterWasAdded = true;
        		else
        			characterWasAdded = false;

        		boolean focusNext = false;
        		// Sixteen digits completes the number and triggers the focus jump after
        		// formatting.
        		if(newText.length() == 16)
        			focusNext = true;
        		
        		StringBuilder sb = new StringBuilder(newText);
        		// Inserts a space after every four digits; the step of 5 allows for the space just
        		// inserted. For example, 1234567890 becomes 1234 5678 90, and exactly eight digits
        		// get no trailing space.
        		for (int i = 4; i < sb.length(); i+=5) 
        		{
        			sb.insert(i, " ");
        		}
        		
            	newText = sb.toString();
            	
            	int selectionStart;
            	// The cursor position is read before setText, so it still reflects the user's raw
            	// edit.
            	selectionStart = txtCardNumber.getSelectionStart();
                
            	// Positions 5, 10 and 15 fall just after a group of four plus its space. Typing a
            	// fifth digit into 1234 leaves the cursor at 5 in 12345; after formatting to 1234
            	// 5, the bump to 6 puts it after that digit rather than before it. Deleting moves
            	// it back one instead.
            	if(selectionStart%5 == 0) 
            	{
            		if(characterWasAdded) {
            			selectionStart++;
            		} else {
            			selectionStart--;
            		}
            		// Clamping keeps setSelection inside the new text, since EditText throws for
            		// positions outside it; position 0 on delete becomes -1 and is reset here.
            		if(selectionStart > newText.length()) {
            			selectionStart = newText.length();
            		}
            		if(selectionStart < 0) {
            			selectionStart = 0;
            		}
            	}
            
            	// Recorded before setText so that the re-entrant callback matches it and returns
            	// at once.
            	currentText = newText;
            	txtCardNumber.setText(newText);
            	txtCardNumber.setSelection(selectionStart);
            	
            	if(focusNext)
            	{
            		// Once the number is complete, focus goes to the first empty field in the
            		// order expiry, then CVV.
            		if(txtExpiryDate.getText().toString().length() == 0)
            			txtExpiryDate.requestFocus();
            		else if(txtCVV.getText().toString().length() == 0)
            			txtCVV.requestFocus();
            	}
        	}
        }
    }
	
	/**
	 * Uses the same scheme as the card-number watcher for an MM/YY field: digits are counted
	 * without the slash, and the slash is inserted after the second digit once a third exists. At
	 * four digits, focus moves to the CVV or else the card number, whichever is empty first.
	 */
	private class ExpiryDateTextWatcher implements TextWatcher 
    {
		private String currentText = "";
		
        @Override
        public void afterTextChanged(Editable s) {
        
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) 
        {
        	if(!s.toString().equals(currentText))
        	{
        		String newText = s.toString().replaceAll("/", "");
        		String oldText = currentText.replaceAll("/", "");
        		boolean characterWasAdded;
        		
        		if(newText.length() > oldText.length())
        			characterWasAdded = true;
        		else
        			characterWasAdded = false;

        		boolean focusNext = false;
        		if(newText.length() == 4)
        			focusNext = true;
        		
        		StringBuilder sb = new StringBuilder(newText);
        		// 052 becomes 05/2; with two or fewer digits no slash is shown, so typing 05 does
        		// not add one yet.
        		if(newText.length() > 2){
        			sb.insert(2, "/");
        	    }
        		
            	newText = sb.toString();
            	
            	int selectionStart;
            	selectionStart = txtExpiryDate.getSelectionStart();
            	
            	// The slash sits at index 2, so position 3 is just after it. Typing 2 into 05
            	// gives cursor 3 in 052, which becomes 4 after formatting to 05/2.
            	if(selectionStart%3 == 0) 
            	{
            		if(characterWasAdded) {
            			selectionStart++;
            		} else {
            			selectionStart--;
            		}
            		if(selectionStart > newText.length()) {
            			selectionStart = newText.length();
            		}
            		if(selectionStart < 0) {
            			selectionStart = 0;
            		}
            	}
            
            	currentText = newText;
            	txtExpiryDate.setText(newText);
            	txtExpiryDate.setSelection(selectionStart);
            	
            	if(focusNext)
            	{
            		if(txtCVV.getText().toString().length() == 0)
            			txtCVV.requestFocus();
            		else if(txtCardNumber.getText().toString().length() == 0)
            			txtCardNumber.requestFocus();
            	}
        	}
        }
    }
	
	/**
	 * Adds this screen's handling of the payment outcome to the shared task, using the progress,
	 * result, response and card members it inherits from MakePaymentProcess.
	 */
	private class MakePaymentProcessWithSave extends MakePaymentProcess
	{

		public MakePaymentProcessWithSave(Activity activity, Card card, Transaction transaction)
		{
			super(activity, card, transaction);
		}
		
		@SuppressLint("DefaultLocale")
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			progress.dismiss();
			
			// this.result is the task's stored outcome, not the Void parameter of the same name.
			if (this.result == DPSPayment.RESULT_PAYMENT_SUCCESS)
			{
				// A card is saved only on success and only when the remember switch is on. The
				// saved entry holds the billing ID, the uppercased card name and the masked
				// number, never the full number or the CVV.
				if (btnRememberCard.isChecked())
				{
					String dpsBillingId = response.getDpsBillingId();
					String cardNumber = getSimplifiedCardNumber(card.getCardNumber());
					String cardName = response.getCardName();
					// toUpperCase uses the default locale, which is what the DefaultLocale lint
					// suppression covers.
					cardName = cardName.toUpperCase();
					
					DPSCard cardToSave = new DPSCard(cardName, cardNumber, dpsBillingId);
					Util.saveDPSCard(DPSPaymentActivity.this, cardToSave);					
				}
				// On success the screen closes whether or not the card was saved.
				DPSPaymentActivity.this.finish();
			}
			else
			{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DPSPaymentActivity.this);
				alertDialogBuilder.setTitle("Payment Failed");
				alertDialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
					}
				});	
				
				// A null response is reported as no connection; otherwise the response's help text
				// explains the failure.
				if(response != null)
				{
					alertDialogBuilder.setMessage(response.getHelpText());
				}
				else
				{
					alertDialogBuilder.setMessage("No Connection");
				}
				
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}
	}
}
