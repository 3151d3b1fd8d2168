/*
 * Serializable record of a remembered card: a display name, a shortened card number and the
 * billing ID used to charge it again later. The payment screen builds one after a successful
 * payment and stores it through Util.saveDPSCard. equals and hashCode compare all three fields and
 * treat two nulls as equal, so instances with the same three values count as the same card in
 * collections.
 */
package com.belrinix.dps;

import java.io.Serializable;

public class DPSCard implements Serializable
{
	/**
	 * Fixed value, so stored instances still deserialize after compatible recompiles of the class.
	 */
	private static final long serialVersionUID = 1234236435027630159L;
	
	private String eDPSBillingID;
	private String eCardName;
	/**
	 * On the payment screen's save path this holds the masked x-NNNN form, not the full number.
	 */
	private String eCardNumber;
	
	public DPSCard(String cardName, String cardNumber, String dpsBillingID)
	{
		eDPSBillingID = dpsBillingID;
		this.eCardName = cardName;
		this.eCardNumber = cardNumber;
	}
	
	public String getCardName()
	{
		return eCardName;
	}
	
	public String getCardNumber()
	{
		return eCardNumber;
	}
	
	public String getDPSBillingID()
	{
		return eDPSBillingID;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((eCardName == null) ? 0 : eCardName.hashCode());
		result = prime * result
				+ ((eCardNumber == null) ? 0 : eCardNumber.hashCode());
		result = prime * result
				+ ((eDPSBillingID == null) ? 0 : eDPSBillingID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DPSCard other = (DPSCard) obj;
		if (eCardName == null)
		{
			if (other.eCardName != null)
				return false;
		} else if (!eCardName.equals(other.eCardName))
			return false;
		if (eCardNumber == null)
		{
			if (other.eCardNumber != null)
				return false;
		} else if (!eCardNumber.equals(other.eCardNumber))
			return false;
		if (eDPSBillingID == null)
		{
			if (other.eDPSBillingID != null)
				return false;
		} else if (!eDPSBillingID.equals(other.eDPSBillingID))
			return false;
		return true;
	}
}
