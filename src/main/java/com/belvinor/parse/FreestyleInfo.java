/*
 * Parcelable holder for a template name, version strings, a background colour, a home image and
 * its date, a swiping flag and a list of Freestyle assets. writeToParcel and the private Parcel
 * constructor must process the fields in exactly the same order. CREATOR rebuilds instances
 * through that constructor.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FreestyleInfo implements Parcelable 
{
	private String			template;
	private String 			API_Version;
	private String 			Version;
	private String 			BGColor;
	private String 			HomeImg;
	private String	        HomeImgDate;
	/**
	 * Defaults to false and is parcelled as a single byte, 1 or 0.
	 */
	private boolean			Swiping   = false;
	private ArrayList<Freestyle>            assetList;

    public static final Parcelable.Creator<FreestyleInfo> CREATOR = new Parcelable.Creator<FreestyleInfo>() {
        public FreestyleInfo createFromParcel(Parcel in) {
            return new FreestyleInfo(in);
        }

        public FreestyleInfo[] newArray(int size) {
            return new FreestyleInfo[size];
        }
    };

    /**
     * Leaves assetList null until setAssetList is called.
     */
    public FreestyleInfo(){}

    private FreestyleInfo( Parcel in ){
        template = in.readString();
	    API_Version = in.readString();
        Version = in.readString();
        BGColor = in.readString();
        HomeImg = in.readString();
        HomeImgDate = in.readString();
        // Only the byte 1 reads back as true, which matches what writeToParcel writes.
        Swiping = in.readByte() == 1;
        // After unparcelling, assetList is always a new non-null list filled through
        // Freestyle.CREATOR.
        assetList = new ArrayList<Freestyle>();
        in.readTypedList( assetList, Freestyle.CREATOR );

    }

	public String getAPI_Version()
	{
		return API_Version;
	}

	public void setAPI_Version(String aPI_Version)
	{
		API_Version = aPI_Version;
	}

	public String getVersion()
	{
		return Version;
	}

	public void setVersion(String version)
	{
		Version = version;
	}

	public String getBGColor()
	{
		return BGColor;
	}

	public void setBGColor(String bGColor)
	{
		BGColor = bGColor;
	}

	public String getHomeImg()
	{
		return HomeImg;
	}

	public void setHomeImg(String homeImg)
	{
		HomeImg = homeImg;
	}

	public String  getTemplate()
	{
		return template;
	}

	public void setTemplate(String template)
	{
		this.template = template;
	}

	public ArrayList<Freestyle> getAssetList()
	{
		return assetList;
	}

	public void setAssetList(ArrayList<Freestyle> assetList)
	{
		this.assetList = assetList;
	}

	public boolean isSwiping() {
		return Swiping;
	}

	public void setSwiping(boolean swiping) {
		Swiping = swiping;
	}

	public String getHomeImgDate() {
		return HomeImgDate;
	}

	public void setHomeImgDate(String homeImgDate) {
		HomeImgDate = homeImgDate;
	}

	@Override
	public int describeContents() {
		return 0; // Nothing to do here
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // The order must stay identical to the reads in the Parcel constructor. Adding or moving a
        // field on only one side would put values into the wrong fields on read.
        dest.writeString(template);
		dest.writeString(API_Version);
		dest.writeString(Version);
		dest.writeString(BGColor);
		dest.writeString(HomeImg);
		dest.writeString(HomeImgDate);
		dest.writeByte( (byte) (Swiping?1:0));
        dest.writeTypedList( assetList );
	}

}
