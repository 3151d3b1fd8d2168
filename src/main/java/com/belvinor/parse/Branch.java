package com.belvinor.parse;

/**
 * One branch of the stamp card screen, with the stamp state last fetched for it.
 */
public class Branch {
	private String branchID;
	private String branchName;
	private boolean isUsingStampCard;
	/**
	 * Null until the stamp card answer for this branch arrives, and set back to null on reset.
	 */
	private StampInfo stampInfo;

	public Branch() {
	}

	public String getBranchID() {
		return branchID;
	}

	public void setBranchID(String branchID) {
		this.branchID = branchID;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public boolean getIsUsingStampCard() {
		return isUsingStampCard;
	}

	/**
	 * Takes the flag as the server sends it. "1" or "true" (any case, surrounding spaces ignored)
	 * gives true; anything else, null included, gives false.
	 */
	public void setIsUsingStampCard(String isUsingStampCard) {
		String flag = (isUsingStampCard == null) ? "" : isUsingStampCard.trim();
		this.isUsingStampCard = flag.equals("1") || flag.equalsIgnoreCase("true");
	}

	public StampInfo getStampInfo() {
		return stampInfo;
	}

	public void setStampInfo(StampInfo stampInfo) {
		this.stampInfo = stampInfo;
	}
}
