/*
 * Holds one page of guest book posts: version strings, paging counts as ints, and a list of Post
 * rows that starts empty. The counts and the list are set independently, and nothing here checks
 * them against each other.
 */
package com.belvinor.parse;

import java.util.ArrayList;

/**
 * One page of guest book posts with its paging counts.
 */
public class PostInfo {
	private String apiVersion;
	private String version;
	private int currentPage;
	private int postPerPage;
	private int totalPageCount;
	private int totalPostCount;
	/**
	 * Starts empty, so a page with no posts gives an empty list unless the setter is passed null.
	 */
	private ArrayList<Post> mPostList = new ArrayList<Post>();

	public PostInfo() {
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

	public int getPostPerPage() {
		return postPerPage;
	}

	public void setPostPerPage(int postPerPage) {
		this.postPerPage = postPerPage;
	}

	public int getTotalPageCount() {
		return totalPageCount;
	}

	public void setTotalPageCount(int totalPageCount) {
		this.totalPageCount = totalPageCount;
	}

	public int getTotalPostCount() {
		return totalPostCount;
	}

	public void setTotalPostCount(int totalPostCount) {
		this.totalPostCount = totalPostCount;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Post> getmPostList() {
		return mPostList;
	}

	/**
	 * Replaces the reference. Lists fetched earlier through the getter keep pointing at the old
	 * one.
	 */
	public void setmPostList(ArrayList<Post> mPostList) {
		this.mPostList = mPostList;
	}
}
