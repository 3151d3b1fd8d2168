/*
 * Checked exception for a rejected amount; its message passes through to DPSException.
 */
package com.belrinix.dps;

class DPSBadAmountException extends DPSException
{
	public DPSBadAmountException(String e)
	{
		super(e);
	}
}
