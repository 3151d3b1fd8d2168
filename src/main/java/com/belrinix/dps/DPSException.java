/*
 * Base checked exception for this package's payment errors, with or without a message.
 */
package com.belrinix.dps;

class DPSException extends Exception
{
	public DPSException()
	{
		
	}
	
	public DPSException(String exception)
	{
		super(exception);
	}
}
