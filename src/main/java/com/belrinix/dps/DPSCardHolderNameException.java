/*
 * Checked exception for a card holder name problem, with a message via DPSException.
 */
package com.belrinix.dps;

class DPSCardHolderNameException extends DPSException
{
	public DPSCardHolderNameException(String e)
	{
		super(e);
	}
}
