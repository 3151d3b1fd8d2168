package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

/**
 * Gateway details inside a PayNowResponse ("paymentInfo"). Which fields are filled depends on the
 * payment method: clientId and account for PayPal; id, token and secret for Judo; username,
 * password and cardtypes for DPS; redirectUrl, successTrigger and failureTrigger for a web
 * payment. Read by Jackson and carried inside PayNowResponse's parcel.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PaymntInfo implements Parcelable {
	@JsonProperty("clientId")
	private String clientId;
	@JsonProperty("account")
	private String account;
	@JsonProperty("id")
	private String id;
	@JsonProperty("token")
	private String token;
	@JsonProperty("secret")
	private String secret;
	@JsonProperty("username")
	private String username;
	@JsonProperty("password")
	private String password;
	/**
	 * Never null: starts empty, so a DPS answer without card types gives an empty array.
	 */
	@JsonProperty("cardtypes")
	private List<String> cardtypes = new ArrayList<String>();
	@JsonProperty("redirectUrl")
	private String redirectUrl;
	@JsonProperty("successTrigger")
	private String successTrigger;
	@JsonProperty("failureTrigger")
	private String failureTrigger;

	public PaymntInfo() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; readStringList fills the empty list.
	 */
	private PaymntInfo(Parcel in) {
		clientId = in.readString();
		account = in.readString();
		id = in.readString();
		token = in.readString();
		secret = in.readString();
		username = in.readString();
		password = in.readString();
		in.readStringList(cardtypes);
		redirectUrl = in.readString();
		successTrigger = in.readString();
		failureTrigger = in.readString();
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public List<String> getCardtypes() {
		return cardtypes;
	}

	/**
	 * A null list is stored as an empty one, so getCardtypes never returns null.
	 */
	public void setCardtypes(List<String> cardtypes) {
		this.cardtypes = (cardtypes != null) ? cardtypes : new ArrayList<String>();
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getSuccessTrigger() {
		return successTrigger;
	}

	public void setSuccessTrigger(String successTrigger) {
		this.successTrigger = successTrigger;
	}

	public String getFailureTrigger() {
		return failureTrigger;
	}

	public void setFailureTrigger(String failureTrigger) {
		this.failureTrigger = failureTrigger;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must stay in step with the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(clientId);
		dest.writeString(account);
		dest.writeString(id);
		dest.writeString(token);
		dest.writeString(secret);
		dest.writeString(username);
		dest.writeString(password);
		dest.writeStringList(cardtypes);
		dest.writeString(redirectUrl);
		dest.writeString(successTrigger);
		dest.writeString(failureTrigger);
	}

	public static final Parcelable.Creator<PaymntInfo> CREATOR = new Parcelable.Creator<PaymntInfo>() {
		public PaymntInfo createFromParcel(Parcel in) {
			return new PaymntInfo(in);
		}

		public PaymntInfo[] newArray(int size) {
			return new PaymntInfo[size];
		}
	};
}
