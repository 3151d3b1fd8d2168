package com.belvinor.parse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Notification history. Each message is a map with the keys "Notification", "SentDate", "IsNew"
 * and "SentDateTimeStamp", all strings as received.
 */
public class Notification {
	private String version;
	private ArrayList<HashMap<String, String>> notificationList = new ArrayList<HashMap<String, String>>();

	public Notification() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Never null unless set to null. Returns the live list.
	 */
	public ArrayList<HashMap<String, String>> getNotificationList() {
		return notificationList;
	}

	public void setNotificationList(ArrayList<HashMap<String, String>> notificationList) {
		this.notificationList = notificationList;
	}
}
