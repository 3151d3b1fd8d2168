/*
 * Checked exception for a card number problem, carrying a message through DPSException.
 */
package com.belrinix.dps;

class DPSCardNumberException extends DPSException
{
	public DPSCardNumberException(String exception)
	{
		super(exception);
	}
}
