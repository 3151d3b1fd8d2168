/*
 * Holds one comment's fields as plain strings, filled one by one through the setters after the
 * no-argument constructor, with no checks on any value.
 */
package com.belvinor.parse;

/**
 * One WordPress comment, as received. commentCount is kept as text.
 */
public class Comment {
	private String commentID;
	private String commentAuthor;
	private String commentDate;
	/**
	 * A caller needing a number must parse this itself and handle a null or non-numeric value.
	 */
	private String commentCount;
	private String commentContent;

	/**
	 * Every field starts null, so a getter whose setter was never called returns null.
	 */
	public Comment() {
	}

	public String getCommentID() {
		return commentID;
	}

	public void setCommentID(String commentID) {
		this.commentID = commentID;
	}

	public String getCommentAuthor() {
		return commentAuthor;
	}

	public void setCommentAuthor(String commentAuthor) {
		this.commentAuthor = commentAuthor;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
}
