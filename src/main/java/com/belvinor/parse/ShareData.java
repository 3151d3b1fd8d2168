/*
 * Carries what one share needs, as mutable string fields plus a Facebook share type. A screen
 * fills it through the setters, and the sharing code reads it back through the getters. Nothing
 * here checks, derives or defaults a value, so a field the screen never set is read as null.
 * General fields and channel-specific fields sit side by side, and each channel picks the ones it
 * uses.
 */
package com.belvinor.parse;

import com.belvinor.util.ShareUtils;

/**
 * What a screen hands to ShareUtils for sharing by e-mail, SMS, Facebook or Twitter. Any field may
 * be null.
 */
public class ShareData {
	/**
	 * title, description, link and imageURL are the general content; the mail and SMS fields below
	 * hold text kept apart for those channels.
	 */
	private String title;
	private String description;
	private String link;
	private String imageURL;
	private String fbImageURL;
	/**
	 * LINK shares the link, IMAGE shares fbImageURL as the picture.
	 */
	private ShareUtils.ShareType fbShareType;
	/**
	 * The four mail fields and smsBody are separate from title and description, so e-mail and SMS
	 * text can differ from what the other channels get.
	 */
	private String mailTo;
	private String mailSubject;
	private String mailBody;
	private String mailAttachment;
	private String smsBody;

	public ShareData() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getFbImageURL() {
		return fbImageURL;
	}

	public void setFbImageURL(String fbImageURL) {
		this.fbImageURL = fbImageURL;
	}

	public ShareUtils.ShareType getFbShareType() {
		return fbShareType;
	}

	public void setFbShareType(ShareUtils.ShareType fbShareType) {
		this.fbShareType = fbShareType;
	}

	public String getMailTo() {
		return mailTo;
	}

	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}

	public String getMailSubject() {
		return mailSubject;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}

	public String getMailBody() {
		return mailBody;
	}

	public void setMailBody(String mailBody) {
		this.mailBody = mailBody;
	}

	public String getMailAttachment() {
		return mailAttachment;
	}

	public void setMailAttachment(String mailAttachment) {
		this.mailAttachment = mailAttachment;
	}

	public String getSmsBody() {
		return smsBody;
	}

	public void setSmsBody(String smsBody) {
		this.smsBody = smsBody;
	}
}
