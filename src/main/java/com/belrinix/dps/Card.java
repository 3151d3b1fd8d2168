package com.belrinix.dps;

/**
 * Holds either card details or a billing ID; each constructor leaves the other fields null.
 */
class Card
{
	private String eExpiryDate;
	private String eCardNumber;
	private String eCvv;
	private String eDPSBillingID;
	/**
	 * True only when the card was built from a billing ID.
	 */
	boolean eIsRecurringPayment = false;
	
	//Create a card object using the expiry date, card number and cvv
	public Card(String expiryDate, String cardNumber, String cvv)
	{
		eExpiryDate = expiryDate;
		eCardNumber = cardNumber;
		eCvv = cvv;
		eIsRecurringPayment = false;
	}
	
	//Create a card object using the DPS Billing ID
	public Card(String dpsBillingID)
	{
		eDPSBillingID = dpsBillingID;
		eIsRecurringPayment = true;
	}
	
	public boolean isRecurringPayment()
	{
		return eIsRecurringPayment;
	}

	public String getExpiryDate()
	{
		return eExpiryDate;
	}
	
	public String getCardNumber()
	{
		return eCardNumber;
	}
	
	public String getCvv()
	{
		return eCvv;
	}
	
	public String getDPSBillingID()
	{
		return eDPSBillingID;
	}
}
