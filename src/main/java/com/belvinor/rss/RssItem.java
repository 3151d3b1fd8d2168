package com.belvinor.rss;

import java.util.Date;

/**
 * One item of an RSS feed. All fields are null when the feed does not give them.
 */
public class RssItem {

	private String title;
	private String link;
	private String description;
	private String content;
	private Date pubDate;
	private String thumbnail;

	public RssItem() {
	}

	public String getTitle() {
		return title;
	}

	void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	void setLink(String link) {
		this.link = link;
	}

	/** The item's description, which may hold HTML. */
	public String getDescription() {
		return description;
	}

	void setDescription(String description) {
		this.description = description;
	}

	/** The item's full content (content:encoded), which may hold HTML. */
	public String getContent() {
		return content;
	}

	void setContent(String content) {
		this.content = content;
	}

	/** The publication date; null when missing or not readable. */
	public Date getPubDate() {
		return pubDate;
	}

	void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	/**
	 * The URL of the item's picture: its media:thumbnail, else its media:content, else its
	 * enclosure (which may be a sound file).
	 */
	public String getThumbnail() {
		return thumbnail;
	}

	void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
