package com.belrinix.dps;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Currency;

/**
 * Settings and remembered cards of the card payment screens.
 */
public class Util
{
	/**
	 * The payment gateway that MakePaymentProcess posts to. It points at the business's server on
	 * this machine and is not final, so tests can point it elsewhere.
	 */
	public static String DPS_GATEWAY_URL = "http://127.0.0.1:8080/dps/pxpost";
	
	private static final String PREFS_NAME = "dps_payment";
	private static final String KEY_CARDS = "dps_cards";
	
	/**
	 * The symbol of an ISO 4217 code ("USD" gives "$"), or "" for an unknown code.
	 */
	public static String getCurrencySymbol(String currency)
	{
		if (currency == null)
		{
			return "";
		}
		try
		{
			return Currency.getInstance(currency.trim().toUpperCase()).getSymbol();
		}
		catch (IllegalArgumentException e)
		{
			return "";
		}
	}
	
	/**
	 * True when at least one card is remembered.
	 */
	public static boolean getCardsSavedPref(Context context)
	{
		return !getDPSCards(context).getCards().isEmpty();
	}
	
	/**
	 * The remembered cards, oldest first; none when nothing is stored or it cannot be read.
	 */
	public static DPSCards getDPSCards(Context context)
	{
		String stored = getPrefs(context).getString(KEY_CARDS, null);
		if (stored != null)
		{
			try
			{
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
						Base64.decode(stored, Base64.NO_WRAP)));
				try
				{
					return (DPSCards) in.readObject();
				}
				finally
				{
					in.close();
				}
			}
			catch (IOException | ClassNotFoundException | ClassCastException | IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
		return new DPSCards();
	}
	
	/**
	 * Remembers the card; a card equal to one already remembered is not added twice.
	 */
	public static void saveDPSCard(Context context, DPSCard card)
	{
		DPSCards cards = getDPSCards(context);
		if (!cards.getCards().contains(card))
		{
			cards.add(card);
			saveDPSCards(context, cards);
		}
	}
	
	public static void deleteDPSCard(Context context, DPSCard card)
	{
		DPSCards cards = getDPSCards(context);
		if (cards.getCards().remove(card))
		{
			saveDPSCards(context, cards);
		}
	}
	
	private static void saveDPSCards(Context context, DPSCards cards)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(cards);
			out.close();
			getPrefs(context).edit()
					.putString(KEY_CARDS, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
					.commit();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private static SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
