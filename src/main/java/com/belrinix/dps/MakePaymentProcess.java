package com.belrinix.dps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts one purchase to the payment gateway (Util.DPS_GATEWAY_URL) and reads its answer.
 *
 * The request is an XML document:
 * <pre>
 * &lt;Txn&gt;&lt;PostUsername/&gt;&lt;PostPassword/&gt;&lt;Amount&gt;10.00&lt;/Amount&gt;
 * &lt;InputCurrency&gt;NZD&lt;/InputCurrency&gt;&lt;TxnType&gt;Purchase&lt;/TxnType&gt;
 * &lt;MerchantReference/&gt;
 * then for a new card: &lt;CardNumber/&gt;&lt;DateExpiry&gt;MMYY&lt;/DateExpiry&gt;&lt;Cvc2/&gt;
 * &lt;EnableAddBillCard&gt;1&lt;/EnableAddBillCard&gt; (the gateway answers with a billing id),
 * or for a remembered card: &lt;DpsBillingId/&gt;
 * &lt;/Txn&gt;
 * </pre>
 * and the answer is an XML document whose elements Success (1 = paid), HelpText, ResponseText,
 * CardName and DpsBillingId are read wherever they are.
 *
 * After the task, result is DPSPayment.RESULT_PAYMENT_SUCCESS or RESULT_PAYMENT_FAILED and the
 * activity's result is set to it, with the raw answer under DPSPayment.EXTRA_RAW_XML. response is
 * null when the gateway could not be reached; a request refused before sending, or an unreadable
 * answer, gives a response whose help text says why. The subclass dismisses progress.
 */
class MakePaymentProcess extends AsyncTask<Void, Void, Void>
{
	private static final int TIMEOUT_MS = 30000;
	private static final int MAX_REFERENCE_LENGTH = 64;
	
	protected final Activity activity;
	protected final Card card;
	protected final Transaction transaction;
	protected ProgressDialog progress;
	protected int result = DPSPayment.RESULT_PAYMENT_FAILED;
	protected Response response;
	protected String rawXml;
	
	public MakePaymentProcess(Activity activity, Card card, Transaction transaction)
	{
		this.activity = activity;
		this.card = card;
		this.transaction = transaction;
	}
	
	@Override
	protected void onPreExecute()
	{
		progress = ProgressDialog.show(activity, "", "Processing payment...", true, false);
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			String request = buildRequest();
			rawXml = post(request);
			response = Response.parse(rawXml);
			if (response.isSuccess())
			{
				result = DPSPayment.RESULT_PAYMENT_SUCCESS;
			}
		}
		catch (IOException e)
		{
			response = null;
		}
		catch (DPSBadResponseException e)
		{
			response = Response.refused("The payment gateway's answer could not be read");
		}
		catch (DPSBadCurrecyException e)
		{
			response = Response.refused("Unknown currency");
		}
		catch (DPSIncompleteRequestException e)
		{
			response = Response.refused("The payment details are incomplete");
		}
		catch (DPSBadBillingIdException e)
		{
			response = Response.refused("The saved card has no billing id");
		}
		catch (DPSException e)
		{
			response = Response.refused(e.getMessage());
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void unused)
	{
		Intent data = new Intent();
		if (rawXml != null)
		{
			data.putExtra(DPSPayment.EXTRA_RAW_XML, rawXml);
		}
		activity.setResult(result, data);
	}
	
	/**
	 * Checks the transaction and the card, then writes the request document.
	 */
	String buildRequest() throws DPSException, DPSIncompleteRequestException, DPSBadBillingIdException
	{
		if (isEmpty(transaction.getUserName()) || isEmpty(transaction.getPassword()))
		{
			throw new DPSIncompleteRequestException();
		}
		String amount = checkAmount(transaction.getAmount());
		String currency = checkCurrency(transaction.getCurrency());
		String reference = transaction.getDescription() == null ? "" : transaction.getDescription();
		if (reference.length() > MAX_REFERENCE_LENGTH)
		{
			throw new DPSMerchantReferenceException("The merchant reference is longer than "
					+ MAX_REFERENCE_LENGTH + " characters");
		}
		
		Map<String, String> cardFields = new HashMap<String, String>();
		if (card.isRecurringPayment())
		{
			if (isEmpty(card.getDPSBillingID()))
			{
				throw new DPSBadBillingIdException();
			}
		}
		else
		{
			if (card.getCardNumber() == null || !card.getCardNumber().matches("\\d{16}"))
			{
				throw new DPSCardNumberException("Card number must be 16 digits long");
			}
			if (card.getExpiryDate() == null || !card.getExpiryDate().matches("(0[1-9]|1[0-2])\\d\\d"))
			{
				throw new DPSCardExpiryException("Expiry date must be a month and year, MMYY");
			}
		}
		
		try
		{
			XmlSerializer xml = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			xml.setOutput(writer);
			xml.startTag(null, "Txn");
			element(xml, "PostUsername", transaction.getUserName());
			element(xml, "PostPassword", transaction.getPassword());
			element(xml, "Amount", amount);
			element(xml, "InputCurrency", currency);
			element(xml, "TxnType", "Purchase");
			element(xml, "MerchantReference", reference);
			if (card.isRecurringPayment())
			{
				element(xml, "DpsBillingId", card.getDPSBillingID());
			}
			else
			{
				element(xml, "CardNumber", card.getCardNumber());
				element(xml, "DateExpiry", card.getExpiryDate());
				element(xml, "Cvc2", card.getCvv());
				element(xml, "EnableAddBillCard", "1");
			}
			xml.endTag(null, "Txn");
			xml.endDocument();
			return writer.toString();
		}
		catch (IOException e)
		{
			throw new DPSException(e.getMessage());
		}
	}
	
	/**
	 * A positive amount with at most two decimals, given back with exactly two ("12.5" gives
	 * "12.50").
	 */
	private static String checkAmount(String amount) throws DPSBadAmountException
	{
		BigDecimal value;
		try
		{
			value = new BigDecimal(amount.trim());
		}
		catch (NullPointerException | NumberFormatException e)
		{
			throw new DPSBadAmountException("Invalid amount: " + amount);
		}
		if (value.signum() <= 0 || value.stripTrailingZeros().scale() > 2)
		{
			throw new DPSBadAmountException("Invalid amount: " + amount);
		}
		return value.setScale(2).toPlainString();
	}
	
	private static String checkCurrency(String currency) throws DPSBadCurrecyException
	{
		if (currency == null || !currency.trim().matches("[A-Za-z]{3}"))
		{
			throw new DPSBadCurrecyException();
		}
		String code = currency.trim().toUpperCase();
		try
		{
			Currency.getInstance(code);
		}
		catch (IllegalArgumentException e)
		{
			throw new DPSBadCurrecyException();
		}
		return code;
	}
	
	private static void element(XmlSerializer xml, String name, String text) throws IOException
	{
		xml.startTag(null, name);
		xml.text(text == null ? "" : text);
		xml.endTag(null, name);
	}
	
	private static boolean isEmpty(String s)
	{
		return s == null || s.trim().length() == 0;
	}
	
	/**
	 * Posts the document and returns the answer's body. An answer other than HTTP 200 counts as
	 * unreadable.
	 */
	private String post(String request) throws IOException, DPSBadResponseException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(Util.DPS_GATEWAY_URL).openConnection();
		try
		{
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			byte[] body = request.getBytes("UTF-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new DPSBadResponseException();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				answer.write(buffer, 0, read);
			}
			in.close();
			return answer.toString("UTF-8");
		}
		finally
		{
			connection.disconnect();
		}
	}
	
	/**
	 * The gateway's answer: whether it paid, why not (help text), and for a new card its name and
	 * the billing id to pay with it again.
	 */
	static class Response
	{
		private boolean success;
		private String helpText;
		private String responseText;
		private String cardName;
		private String dpsBillingId;
		
		static Response parse(String xml) throws DPSBadResponseException
		{
			Response response = new Response();
			Map<String, String> values = new HashMap<String, String>();
			try
			{
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(xml));
				String name = null;
				boolean hasRoot = false;
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
				{
					if (event == XmlPullParser.START_TAG)
					{
						hasRoot = true;
						name = parser.getName();
					}
					else if (event == XmlPullParser.TEXT && name != null && !values.containsKey(name))
					{
						values.put(name, parser.getText().trim());
					}
					else if (event == XmlPullParser.END_TAG)
					{
						name = null;
					}
				}
				if (!hasRoot)
				{
					throw new DPSBadResponseException();
				}
			}
			catch (XmlPullParserException | IOException e)
			{
				throw new DPSBadResponseException();
			}
			response.success = "1".equals(values.get("Success"));
			response.helpText = values.get("HelpText");
			response.responseText = values.get("ResponseText");
			// The screen upper-cases the card name of a paid card, so it is never null.
			String cardName = values.get("CardName");
			response.cardName = (cardName == null) ? "" : cardName;
			response.dpsBillingId = values.get("DpsBillingId");
			if (response.helpText == null || response.helpText.length() == 0)
			{
				response.helpText = response.responseText;
			}
			return response;
		}
		
		/**
		 * A request refused before it was sent.
		 */
		static Response refused(String reason)
		{
			Response response = new Response();
			response.helpText = reason;
			response.responseText = reason;
			return response;
		}
		
		public boolean isSuccess()
		{
			return success;
		}
		
		public String getHelpText()
		{
			return helpText;
		}
		
		public String getResponseText()
		{
			return responseText;
		}
		
		public String getCardName()
		{
			return cardName;
		}
		
		public String getDpsBillingId()
		{
			return dpsBillingId;
		}
	}
}
