package com.belvinor.parse;

import java.util.List;

/**
 * One page of a menu or directory answer: its versions, category type ("S" single tier, "M"
 * multi tier), paging counts and the entries.
 */
public class MenuInfo {
	private String apiVersion;
	private String version;
	private String categoryType;
	private boolean usingCart;
	private int currentPage;
	private int totalPageCount;
	private int totalRecordCount;
	private int totalPerPage;
	/**
	 * Null when the category type was neither "S" nor "M" on a top-level menu.
	 */
	private List<MultiTierMenu> multiTierMenuList;

	public MenuInfo() {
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

	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	public boolean isUsingCart() {
		return usingCart;
	}

	public void setUsingCart(boolean usingCart) {
		this.usingCart = usingCart;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalPageCount() {
		return totalPageCount;
	}

	public void setTotalPageCount(int totalPageCount) {
		this.totalPageCount = totalPageCount;
	}

	public int getTotalRecordCount() {
		return totalRecordCount;
	}

	public void setTotalRecordCount(int totalRecordCount) {
		this.totalRecordCount = totalRecordCount;
	}

	public int getTotalPerPage() {
		return totalPerPage;
	}

	public void setTotalPerPage(int totalPerPage) {
		this.totalPerPage = totalPerPage;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<MultiTierMenu> getMultiTierMenuList() {
		return multiTierMenuList;
	}

	public void setMultiTierMenuList(List<MultiTierMenu> multiTierMenuList) {
		this.multiTierMenuList = multiTierMenuList;
	}
}
