package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One option of a refine category, possibly with nested options (a category tree). Read by
 * Jackson from a refine category's "options" and Serializable because the refine list is cached
 * with an ObjectOutputStream.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EcommerceSubCategory implements Serializable {

	private static final long serialVersionUID = 1L;
	@JsonProperty("id")
	private String id;
	@JsonProperty("caption")
	private String caption;
	/**
	 * Never null; starts empty. An option without children is a leaf the user can select.
	 */
	@JsonProperty("options")
	private ArrayList<EcommerceSubCategory> options = new ArrayList<EcommerceSubCategory>();

	public EcommerceSubCategory() {
	}

	public String getId() {
		return id;
	}

	public String getCaption() {
		return caption;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<EcommerceSubCategory> getOptions() {
		return options;
	}

	/**
	 * Finds the parent of the option with the given id below this one: returns this when one of
	 * its direct options has that id, otherwise the first non-null result of a depth-first search
	 * of the options, or null when nothing matches (as EcommerceRefineCategory.getRootCategory).
	 */
	public Object getRootCategory(String Id) {
		for (int i = 0; i < options.size(); i++) {
			EcommerceSubCategory subCategory = options.get(i);
			if (subCategory.getId() != null && subCategory.getId().equals(Id)) {
				return this;
			}
			Object rootCategory = subCategory.getRootCategory(Id);
			if (rootCategory != null) {
				return rootCategory;
			}
		}
		return null;
	}
}
