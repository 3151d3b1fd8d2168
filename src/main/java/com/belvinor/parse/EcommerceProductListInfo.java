/*
 * One page of a product listing: refinement categories, products, current page and total page
 * count, plus a shopping cart. Jackson maps the JSON keys refinements, products, current_page and
 * total_page_count to the annotated fields. The product list can be appended to or cleared in
 * place, so several pages can be merged into one list.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class EcommerceProductListInfo 
{
	@JsonProperty("refinements")
	private ArrayList <EcommerceRefineCategory> refineSettings = new ArrayList<EcommerceRefineCategory>();
	
	@JsonProperty("products")
	private ArrayList <EcommerceProductItem> productList = new ArrayList<EcommerceProductItem>();
	/**
	 * Page values are kept as unparsed strings.
	 */
	@JsonProperty("current_page")
	private String 									currentPage;
    @JsonProperty("total_page_count")
    private String									totalPageCount;
    private ShoppingCart shoppingCart;

    public ArrayList<EcommerceRefineCategory>getRefineSettings() 
	{
		return refineSettings;
	}
	public ArrayList <EcommerceProductItem> getProductList() 
	{
		return productList;
	}
	public void addRefineCategoryItem(EcommerceRefineCategory body)
	{
		refineSettings.add(body);
	}
	public void addProductItem(EcommerceProductItem body)
	{
		productList.add(body);
	}
	
	/**
	 * Adds every item of list to the end of productList in order. A null list makes addAll throw.
	 */
	public void appendProductList(ArrayList <EcommerceProductItem> list)
	{
		productList.addAll(list);
	}
	
	public void clearProductList()
	{
		productList.clear();
	}
	
	/**
	 * Replaces the stored reference, so the caller's list itself becomes refineSettings.
	 */
	public void setRefineSettings(ArrayList<EcommerceRefineCategory> category)
	{
		refineSettings = category;
	}
	public void setCurrentPage(String page) 
	{
		currentPage = page;
	}
	public String getCurrentPage() 
	{
		return currentPage;
	}
	public void setTotalPageCount(String pagecount)
	{
		totalPageCount = pagecount;
	}
	public String getTotalPageCount() 
	{
		return totalPageCount;
	}
	public ShoppingCart getShoppingCart() {
		return shoppingCart;
	}
	public void setShoppingCart(ShoppingCart shoppingCart) {
		this.shoppingCart = shoppingCart;
	}
	
}
