package com.belvinor.parse;

/**
 * About-us answer: the page URL and the versions used to compare the cached answer with the
 * server's. Values are kept as received.
 */
public class AboutUs {
	private String API_Version;
	private String Version;
	private String aboutURL;

	public AboutUs() {
	}

	public String getAPI_Version() {
		return API_Version;
	}

	public void setAPI_Version(String aPI_Version) {
		API_Version = aPI_Version;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	/**
	 * Null until set. The parser always sets it, to "" when the answer has no URL.
	 */
	public String getAboutURL() {
		return aboutURL;
	}

	public void setAboutURL(String aboutURL) {
		this.aboutURL = aboutURL;
	}
}
