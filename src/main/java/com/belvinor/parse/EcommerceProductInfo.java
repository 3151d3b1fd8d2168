/*
 * Product record holding a name, a detail URL, an image array, a list of detail entries and a
 * server maintenance object. The Jackson annotation makes unknown JSON properties be ignored
 * during deserialisation.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EcommerceProductInfo 
{

	/**
	 * Created empty. getDetails returns this same list, so additions through it or through
	 * addDetailsItem accumulate in place.
	 */
	private ArrayList <EcommerceProductDetail> details = new ArrayList<EcommerceProductDetail>();
	
	private ServerMaintainance server_maintenance;
    public ServerMaintainance getServer_maintenance() {
		return server_maintenance;
	}
	public void setServer_maintenance(ServerMaintainance server_maintenance) {
		this.server_maintenance = server_maintenance;
	}
	private String productName;
    private String detailURL;
    private String[] images;
	public void setProductName(String name) 
	{
		productName = name;
	}
	
	public String getProductName()
	{
		return productName;
	}
	public void setDetailURL(String url) 
	{
		detailURL = url;
	}
	public String getDetailURL() 
	{
		return detailURL;
	}
	/**
	 * Stores the caller's array reference as given.
	 */
	public void setImages(String[] images) 
	{
		this.images = images;
	}
	public String[] getImages() 
	{
		return images;
	}
	
	public ArrayList <EcommerceProductDetail> getDetails() 
	{		
		return details;
	}
	
	public void addDetailsItem(EcommerceProductDetail body)
	{
		details.add(body);
	}
    
}
