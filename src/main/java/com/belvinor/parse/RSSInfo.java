package com.belvinor.parse;

import java.util.List;

/**
 * The RSS tab's feeds.
 */
public class RSSInfo {
	private String version;
	/**
	 * Null when the answer has no "RSS" array.
	 */
	private List<Rss> rssList;

	public RSSInfo() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<Rss> getRssList() {
		return rssList;
	}

	public void setRssList(List<Rss> rssList) {
		this.rssList = rssList;
	}
}
