package com.belvinor.parse;

import java.util.ArrayList;

/**
 * The price choices of a product's options: a caption, a type and the prices. With type
 * "multiple" the user picks one of the prices; with any other type the first price is taken.
 */
public class PriceInfo {
	private String caption;
	private String type;
	private ArrayList<Price> priceList = new ArrayList<Price>();

	public PriceInfo() {
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the live list, in the order the prices were added.
	 */
	public ArrayList<Price> getPriceList() {
		return priceList;
	}

	public void addPrice(Price price) {
		priceList.add(price);
	}
}
