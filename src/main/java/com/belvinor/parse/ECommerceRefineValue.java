package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One selected refine value: the option id (or "MinPrice"/"MaxPrice" for a price range, or the
 * category key for a boolean), its caption and, for price and boolean, the entered value.
 * Serializable because it sits in the refine list cached with an ObjectOutputStream.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ECommerceRefineValue implements Serializable {

	private static final long serialVersionUID = 1L;
	@JsonProperty("id")
	private String id;
	@JsonProperty("caption")
	private String caption;
	@JsonProperty("value")
	private String value;

	public ECommerceRefineValue() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Null for a plain option selection, which carries only id and caption.
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
