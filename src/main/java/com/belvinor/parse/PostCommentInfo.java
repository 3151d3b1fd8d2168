/*
 * Holds one page of comments on a guest book post: version strings, paging counts as ints, and a
 * list of PostComment rows that starts empty. Nothing here checks the counts against each other or
 * against the size of the list, so callers rely on the values as set.
 */
package com.belvinor.parse;

import java.util.ArrayList;

/**
 * One page of comments on a guest book post with its paging counts.
 */
public class PostCommentInfo {
	private String apiVersion;
	private String version;
	private int currentPage;
	private int commentPerPage;
	private int totalPageCount;
	private int totalCommentCount;
	/**
	 * Starts empty, so a page with no comments gives an empty list unless the setter is passed
	 * null.
	 */
	private ArrayList<PostComment> mPostList = new ArrayList<PostComment>();

	public PostCommentInfo() {
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getCommentPerPage() {
		return commentPerPage;
	}

	public void setCommentPerPage(int commentPerPage) {
		this.commentPerPage = commentPerPage;
	}

	public int getTotalPageCount() {
		return totalPageCount;
	}

	public void setTotalPageCount(int totalPageCount) {
		this.totalPageCount = totalPageCount;
	}

	public int getTotalCommentCount() {
		return totalCommentCount;
	}

	public void setTotalCommentCount(int totalCommentCount) {
		this.totalCommentCount = totalCommentCount;
	}

	/**
	 * Returns the live list of comments, not a copy.
	 */
	public ArrayList<PostComment> getmPostList() {
		return mPostList;
	}

	/**
	 * Replaces the reference. A list obtained earlier from getmPostList still points at the old
	 * list and no longer reflects this object.
	 */
	public void setmPostList(ArrayList<PostComment> mPostList) {
		this.mPostList = mPostList;
	}
}
