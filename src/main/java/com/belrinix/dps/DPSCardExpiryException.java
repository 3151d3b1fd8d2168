/*
 * Checked exception for an expiry problem, carrying a message through DPSException.
 */
package com.belrinix.dps;

class DPSCardExpiryException extends DPSException
{
	public DPSCardExpiryException(String e)
	{
		super(e);
	}
}
