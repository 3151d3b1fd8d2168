package com.belvinor.parse;

import java.util.ArrayList;

/**
 * Links answer. Each link is held as a Tab (id, title, image, type and target).
 */
public class LinksInfo {
	private String version;
	private ArrayList<Tab> linksList;

	public LinksInfo() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns the live list, not a copy. Null until setLinksList is called.
	 */
	public ArrayList<Tab> getLinksList() {
		return linksList;
	}

	public void setLinksList(ArrayList<Tab> linksList) {
		this.linksList = linksList;
	}
}
