/*
 * Lists the saved cards from Util.getDPSCards and keeps one chosen position, which the list rows,
 * the delete action and the pay button all share. Paying sends the chosen card's billing id to the
 * gateway through a background MakePaymentProcess subclass. The transaction and card types come
 * from the intent extras and are passed on unchanged when a new card is requested. A paid result
 * from either path is forwarded with setResult before finishing; any other result keeps this
 * screen open with the list reloaded.
 */
package com.belrinix.dps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrinix.dpspayment.R;

import java.util.ArrayList;

/**
 * Offers the remembered cards (DPSPayment.makePayment opens it when there are any): pay with the
 * chosen one through its billing id, or enter a new card on DPSPaymentActivity. A paid outcome of
 * either goes back to the caller; a cancelled new card returns here.
 */
public class DPSSelectCardActivity extends Activity implements View.OnClickListener
{
	private Transaction transaction;
	private String[] cardTypes;
	/**
	 * The adapter reads this list directly, so every change to it must be followed by
	 * notifyDataSetChanged, as onActivityResult and deleteCard do.
	 */
	private ArrayList<DPSCard> cards;
	private CardAdapter adapter;
	/**
	 * The chosen card's position, -1 when none; the first card starts chosen.
	 */
	private int selectedPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setTitle("");
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setTheme(R.style.DPSTheme);
		setContentView(R.layout.dps_select_card_layout);
		
		Intent intent = getIntent();
		String amount = intent.getStringExtra("amount");
		String currency = intent.getStringExtra("currency");
		transaction = new Transaction(amount, currency, intent.getStringExtra("description"),
				intent.getStringExtra("username"), intent.getStringExtra("password"));
		cardTypes = intent.getStringArrayExtra("card_type");
		
		TextView tvDescription = (TextView) findViewById(R.id.dps_transaction_info_tvMerchantDescription);
		TextView tvAmount = (TextView) findViewById(R.id.dps_transaction_info_tvAmount);
		tvDescription.setText(transaction.getDescription());
		// Util.getCurrencySymbol returns "" for an unknown code, so amount "5.00" in "XYZ" shows
		// as "5.00 XYZ".
		tvAmount.setText(Util.getCurrencySymbol(currency) + amount + " " + currency);
		
		cards = Util.getDPSCards(this).getCards();
		selectedPosition = cards.isEmpty() ? -1 : 0;
		adapter = new CardAdapter();
		ListView listView = (ListView) findViewById(R.id.dps_card_select_ListView);
		listView.setAdapter(adapter);
		
		((Button) findViewById(R.id.dps_card_select_BtnNewCard)).setOnClickListener(this);
		((Button) findViewById(R.id.dps_card_select_BtnMakePayment)).setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.dps_payment_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.dps_payment_Exit)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if (id == R.id.dps_card_select_BtnNewCard)
		{
			// This activity is the caller, so makePayment opens the card entry screen.
			DPSPayment.makePayment(this, transaction.getUserName(), transaction.getPassword(),
					transaction.getAmount(), transaction.getCurrency(), transaction.getDescription(),
					cardTypes);
		}
		else if (id == R.id.dps_card_select_BtnMakePayment)
		{
			// Catches an empty list (position -1) and any position left stale, so cards.get cannot
			// throw.
			if (selectedPosition < 0 || selectedPosition >= cards.size())
			{
				showMessage("No Card Selected", "Select a card or enter a new one");
			}
			else
			{
				// Only the chosen card's billing id goes into the Card given to the payment task.
				Card card = new Card(cards.get(selectedPosition).getDPSBillingID());
				new SelectedCardPaymentProcess(card).execute();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only results of the new-card request are handled; other request codes get only the
		// default handling.
		if (requestCode == DPSPayment.REQUEST_DPS)
		{
			if (resultCode == DPSPayment.RESULT_PAYMENT_SUCCESS)
			{
				// Forwards the card entry screen's result intent unchanged to whoever started this
				// screen.
				setResult(resultCode, data);
				finish();
			}
			else
			{
				// Back from the card entry screen without paying: the cards are offered again.
				cards = Util.getDPSCards(this).getCards();
				// A position that is still inside the reloaded list is kept; one past its end
				// falls back to the first card, or to -1 when the list is empty.
				if (selectedPosition >= cards.size())
				{
					selectedPosition = cards.isEmpty() ? -1 : 0;
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void deleteCard(int position)
	{
		// The card is removed from preferences by equality, then from the in-memory list by index.
		Util.deleteDPSCard(this, cards.get(position));
		cards.remove(position);
		// The selection follows the deletion. With cards A, B, C and C (2) chosen, deleting A (0)
		// moves C to 1, so selectedPosition drops to 1.
		if (selectedPosition == position)
		{
			selectedPosition = cards.isEmpty() ? -1 : 0;
		}
		else if (selectedPosition > position)
		{
			selectedPosition--;
		}
		adapter.notifyDataSetChanged();
	}
	
	private void showMessage(String title, String message)
	{
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton("Ok", null)
				.create()
				.show();
	}
	
	/**
	 * Pays with a remembered card: closes on success, shows the gateway's reason otherwise.
	 */
	private class SelectedCardPaymentProcess extends MakePaymentProcess
	{
		SelectedCardPaymentProcess(Card card)
		{
			super(DPSSelectCardActivity.this, card, DPSSelectCardActivity.this.transaction);
		}
		
		@Override
		protected void onPostExecute(Void unused)
		{
			super.onPostExecute(unused);
			// The base onPostExecute has already set the activity result, so finishing on success
			// hands the payment result and raw answer to the caller.
			progress.dismiss();
			if (this.result == DPSPayment.RESULT_PAYMENT_SUCCESS)
			{
				finish();
			}
			else
			{
				// A null response means the gateway could not be reached; a refused request or an
				// unreadable answer carries its reason as help text.
				showMessage("Payment Failed", response != null ? response.getHelpText() : "No Connection");
			}
		}
	}
	
	private class CardAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return cards.size();
		}
		
		@Override
		public DPSCard getItem(int position)
		{
			return cards.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			// Ids are positions, so they shift after a delete.
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are rebound in full, including the listeners, because each listener
			// captures this row's position.
			View row = convertView;
			if (row == null)
			{
				row = getLayoutInflater().inflate(R.layout.dps_select_card_row, parent, false);
			}
			DPSCard card = getItem(position);
			((TextView) row.findViewById(R.id.dps_card_select_TvCardName)).setText(card.getCardName());
			((TextView) row.findViewById(R.id.dps_card_select_TvCardNumber)).setText(card.getCardNumber());
			
			CompoundButton cbSelected = (CompoundButton) row.findViewById(R.id.dps_card_select_CbSelected);
			// Only one row is checked: a tap stores its position and redraws the whole list, which
			// unchecks the others.
			cbSelected.setChecked(position == selectedPosition);
			
			View.OnClickListener select = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selectedPosition = position;
					notifyDataSetChanged();
				}
			};
			row.findViewById(R.id.dps_card_select_Holder).setOnClickListener(select);
			cbSelected.setOnClickListener(select);
			row.findViewById(R.id.dps_card_select_DeleteArea).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					deleteCard(position);
				}
			});
			return row;
		}
	}
}
