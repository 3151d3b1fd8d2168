/*
 * Serializable list of saved DPSCard entries; add appends without any duplicate check, and
 * getCards returns the held list itself.
 */
package com.belrinix.dps;

import java.io.Serializable;
import java.util.ArrayList;

public class DPSCards implements Serializable
{
	private static final long serialVersionUID = 1234236435027630159L;
	
	ArrayList<DPSCard> cards = new ArrayList<DPSCard>();
	
	public void add(DPSCard dpsCard)
	{
		cards.add(dpsCard);
	}
	
	public ArrayList<DPSCard> getCards()
	{
		return cards;
	}
	
}
