package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One product of the e-commerce list answer, read by Jackson from the "products" array of
 * EcommerceProductListInfo. Every value is kept as the text received; price is shown as sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EcommerceProductItem {
	@JsonProperty("productId")
	private String productId;
	@JsonProperty("productName")
	private String productName;
	@JsonProperty("productImageUrl")
	private String productImageUrl;
	/**
	 * The product's web page, opened by the add-to-cart button.
	 */
	@JsonProperty("productDetailUrl")
	private String productDetailUrl;
	@JsonProperty("price")
	private String price;
	/**
	 * A free text line shown under the name (for example shipping or condition).
	 */
	@JsonProperty("additionalInfo")
	private String additionalInfo;

	public EcommerceProductItem() {
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductImageUrl() {
		return productImageUrl;
	}

	public String getProductDetailUrl() {
		return productDetailUrl;
	}

	public String getPrice() {
		return price;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}
}
