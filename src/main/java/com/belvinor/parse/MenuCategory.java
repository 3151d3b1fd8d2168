package com.belvinor.parse;

import java.io.Serializable;

/**
 * A category row of a multi-tier menu. Shares the MultiTierMenu list with SubMenu and, like it,
 * is Serializable.
 */
public class MenuCategory implements MultiTierMenu, Serializable {

	private static final long serialVersionUID = 1L;
	private String categoryId;
	private String title;
	private String imageDate;
	private String originalImageURL;
	private String thumbnailImageURL;

	public MenuCategory() {
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageDate() {
		return imageDate;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	public String getOriginalImageURL() {
		return originalImageURL;
	}

	public void setOriginalImageURL(String originalImageURL) {
		this.originalImageURL = originalImageURL;
	}

	/**
	 * Null until set. The parser always sets it, to "" when the answer has none.
	 */
	public String getThumbnailImageURL() {
		return thumbnailImageURL;
	}

	public void setThumbnailImageURL(String thumbnailImageURL) {
		this.thumbnailImageURL = thumbnailImageURL;
	}
}
