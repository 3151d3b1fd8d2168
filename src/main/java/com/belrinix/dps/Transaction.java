package com.belrinix.dps;

/**
 * One payment: the amount and currency as the caller formats them ("10.00", "NZD"), the merchant
 * reference shown to the payer (the order number) and the merchant's gateway credentials.
 */
class Transaction
{
	private final String amount;
	private final String currency;
	private final String description;
	private final String userName;
	private final String password;
	
	public Transaction(String amount, String currency, String description, String userName,
			String password)
	{
		this.amount = amount;
		this.currency = currency;
		this.description = description;
		this.userName = userName;
		this.password = password;
	}
	
	public String getAmount()
	{
		return amount;
	}
	
	public String getCurrency()
	{
		return currency;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getUserName()
	{
		return userName;
	}
	
	public String getPassword()
	{
		return password;
	}
}
