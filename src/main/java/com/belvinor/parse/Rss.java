/*
 * Holds one feed entry of the RSS tab as five mutable string fields behind plain getters and
 * setters. Nothing is checked or derived: each field stays null until its setter runs, and each
 * setter stores exactly what it is given.
 */
package com.belvinor.parse;

/**
 * One RSS feed of the RSS tab: its id, feed URL, caption and icon.
 */
public class Rss {
	private String id;
	private String url;
	private String caption;
	private String icon;
	private String iconDate;

	public Rss() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconDate() {
		return iconDate;
	}

	public void setIconDate(String iconDate) {
		this.iconDate = iconDate;
	}
}
