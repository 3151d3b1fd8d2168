package com.belvinor.parse;

import java.util.ArrayList;

/**
 * Banners answer: the background image and the banner list.
 */
public class BannerInfo {
	private String version;
	private String bgImageUrl;
	private String bgImageDate;
	private ArrayList<Banner> bannerList;

	public BannerInfo() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getBgImageUrl() {
		return bgImageUrl;
	}

	public void setBgImageUrl(String bgImageUrl) {
		this.bgImageUrl = bgImageUrl;
	}

	public String getBgImageDate() {
		return bgImageDate;
	}

	public void setBgImageDate(String bgImageDate) {
		this.bgImageDate = bgImageDate;
	}

	/**
	 * Returns the live list, not a copy. Null until setBannerList is called.
	 */
	public ArrayList<Banner> getBannerList() {
		return bannerList;
	}

	public void setBannerList(ArrayList<Banner> bannerList) {
		this.bannerList = bannerList;
	}
}
