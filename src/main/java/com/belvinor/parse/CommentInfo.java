package com.belvinor.parse;

import java.util.ArrayList;

/**
 * WordPress comment list answer. error "1" means comments were found (WPCommentsActivity then
 * shows the list); any other value means none.
 */
public class CommentInfo {
	/**
	 * Starts empty; the parser replaces it at the closing comments tag.
	 */
	private ArrayList<Comment> commentsList = new ArrayList<Comment>();
	private int maxNumCommentPages;
	/**
	 * "" rather than null when the answer has no error tag, so callers can compare it directly.
	 */
	private String error = "";
	private String errorMessage = "";
	/**
	 * True unless the parser failed part way; see WPArticlesParser.parseArticleComments.
	 */
	private boolean validParse = true;

	public CommentInfo() {
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Comment> getCommentsList() {
		return commentsList;
	}

	public void setCommentsList(ArrayList<Comment> commentsList) {
		this.commentsList = commentsList;
	}

	public int getMaxNumCommentPages() {
		return maxNumCommentPages;
	}

	public void setMaxNumCommentPages(int maxNumCommentPages) {
		this.maxNumCommentPages = maxNumCommentPages;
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

	public boolean isValidParse() {
		return validParse;
	}

	public void setValidParse(boolean validParse) {
		this.validParse = validParse;
	}
}
