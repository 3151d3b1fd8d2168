/*
 * Groups a price, a note and a list of add-ons for a product; the add-on list is created empty in
 * the constructor and only grows through addAddon.
 */
package com.belvinor.parse;

import java.util.ArrayList;

public class ProductOptions {
	private PriceInfo priceInfo;
	private String note;
	private ArrayList<Addon> addonList;
	
	public ProductOptions()
	{
		addonList = new ArrayList<Addon>();
	}
	
	public PriceInfo getPriceInfo() {
		return priceInfo;
	}
	public void setPriceInfo(PriceInfo priceInfo) {
		this.priceInfo = priceInfo;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	/**
	 * Returns the live list, not a copy, so whatever a caller adds or removes here changes this
	 * object's add-ons too.
	 */
	public ArrayList<Addon> getAddonList() {
		return addonList;
	}
	public void addAddon(Addon addon)
	{
		addonList.add(addon);
	}
	
	
}
