/*
 * Checked exception for a merchant reference problem, with a message via DPSException.
 */
package com.belrinix.dps;

class DPSMerchantReferenceException extends DPSException
{
	public DPSMerchantReferenceException(String e)
	{
		super(e);
	}
}
