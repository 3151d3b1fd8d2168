package com.belvinor.parse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of an e-commerce product detail: a label, a row type ("header", "text", "longtext",
 * "html", "extension") and a value, with nested rows for an "extension". Serializable because the
 * sub-rows travel to the next detail screen as the Serializable extra "DetailList".
 */
public class EcommerceProductDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private String label;
	private String type;
	/**
	 * Null when the answer's value was an array; the parser copies only a scalar value.
	 */
	private String value;
	/**
	 * Never null; starts empty.
	 */
	private ArrayList<EcommerceProductDetail> subItems = new ArrayList<EcommerceProductDetail>();

	public EcommerceProductDetail() {
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<EcommerceProductDetail> getSubItems() {
		return subItems;
	}

	/**
	 * Appends at the end. Duplicates are kept.
	 */
	public void addSubItems(EcommerceProductDetail subItem) {
		subItems.add(subItem);
	}
}
