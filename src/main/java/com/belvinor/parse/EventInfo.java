package com.belvinor.parse;

import java.util.ArrayList;

/**
 * Events answer. The parser puts a blank Event at position 0 of the list; the screens skip that
 * row.
 */
public class EventInfo {
	private String version;
	private ArrayList<Event> eventsList;

	public EventInfo() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns the live list, not a copy. Null until setEventsList is called.
	 */
	public ArrayList<Event> getEventsList() {
		return eventsList;
	}

	public void setEventsList(ArrayList<Event> eventsList) {
		this.eventsList = eventsList;
	}
}
