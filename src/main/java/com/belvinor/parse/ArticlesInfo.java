package com.belvinor.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * WordPress article list answer. The answer's error tag uses the same convention as the comment
 * list (WPCommentsActivity): "1" means the list was found, anything else is a failure whose
 * errorMessage the screen shows.
 */
public class ArticlesInfo {
	/**
	 * Starts empty; the parser replaces it at the closing articles tag.
	 */
	private List<Article> articleList = new ArrayList<Article>();
	private int maximumNoPages;
	private String error = "";
	private String errorMessage = "";
	private String categoryId;

	public ArticlesInfo() {
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Article> getArticleList() {
		return articleList;
	}

	public void setArticleList(List<Article> articleList) {
		this.articleList = articleList;
	}

	public int getMaximumNoPages() {
		return maximumNoPages;
	}

	public void setMaximumNoPages(int maximumNoPages) {
		this.maximumNoPages = maximumNoPages;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * The category the answer belongs to (the cid tag).
	 */
	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * True only when the error tag held "1". A missing error tag counts as failure.
	 */
	public boolean isSuccess() {
		return "1".equals(error);
	}
}
