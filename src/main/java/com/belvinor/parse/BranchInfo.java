package com.belvinor.parse;

import java.util.ArrayList;

/**
 * Branches answer of the stamp card screen. The parser keeps only the branches that use a stamp
 * card, so the list and the count agree.
 */
public class BranchInfo {
	private String version;
	private ArrayList<Branch> branchList;
	private int brachUsingStampCardCount;

	public BranchInfo() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns the live list, not a copy: the stamp parsers change and remove its entries in place.
	 */
	public ArrayList<Branch> getBranchList() {
		return branchList;
	}

	public void setBranchList(ArrayList<Branch> branchList) {
		this.branchList = branchList;
	}

	public int getBrachUsingStampCardCount() {
		return brachUsingStampCardCount;
	}

	public void setBrachUsingStampCardCount(int brachUsingStampCardCount) {
		this.brachUsingStampCardCount = brachUsingStampCardCount;
	}
}
