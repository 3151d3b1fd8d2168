/*
 * Parcelable page of a photo album, holding a version, an album name and id, paging counters and a
 * list of Gallery entries. writeToParcel and the private Parcel constructor exchange the fields in
 * the same order. The list is written with writeList and read back using Gallery's class loader.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GalleryInfo implements Parcelable
{
    private String version;
    private String album_name;
    private String album_id;
    /**
     * The paging counters default to 0 when the public constructor is used.
     */
    private int    currentPage;
    private int    totolPageCount;
    private int    photoPerPage;
    private int    totalImageCount;
    private List<Gallery> imageList;

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getAlbumName()
    {
        return album_name;
    }

    public void setAlbumName(String name)
    {
        this.album_name = name;
    }

    public String getAlbumID()
    {
        return album_id;
    }

    public void setAlbumID(String albumID)
    {
        this.album_id = albumID;
    }

    public int getCurrentPage()
    {
        return currentPage;
    }

    public void setCurrentPage(int currentPage)
    {
        this.currentPage = currentPage;
    }

    public int getTotolPageCount()
    {
        return totolPageCount;
    }

    public void setTotolPageCount(int totolPageCount)
    {
        this.totolPageCount = totolPageCount;
    }

    public int getPhotoPerPage()
    {
        return photoPerPage;
    }

    public void setPhotoPerPage(int photoPerPage)
    {
        this.photoPerPage = photoPerPage;
    }

    public int getTotalImageCount()
    {
        return totalImageCount;
    }

    public void setTotalImageCount(int totalImageCount)
    {
        this.totalImageCount = totalImageCount;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Gallery> getImageList()
    {
        return imageList;
    }

    public void setImageList(List<Gallery> imageList)
    {
        this.imageList = imageList;
    }

    @Override
    public int describeContents() {
        return 0; // Nothing special
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(version);
        out.writeString(album_name);
        out.writeString(album_id);
        out.writeInt(currentPage);
        out.writeInt(totolPageCount);
        out.writeInt(photoPerPage);
        out.writeInt(totalImageCount);
        // writeList writes each element as a generic value, so the elements must be types Parcel
        // can write. This write must stay last to match the read order in the constructor.
        out.writeList(imageList);
    }

    public static final Parcelable.Creator<GalleryInfo> CREATOR = new Parcelable.Creator<GalleryInfo>() {
        public GalleryInfo createFromParcel(Parcel in) {
            return new GalleryInfo(in);
        }

        public GalleryInfo[] newArray(int size) {
            return new GalleryInfo[size];
        }
    };

    private GalleryInfo(Parcel in )
    {
        version = in.readString();
        album_name = in.readString();
        album_id = in.readString();
        currentPage = in.readInt();
        totolPageCount = in.readInt();
        photoPerPage = in.readInt();
        totalImageCount = in.readInt();
        // imageList is always a new ArrayList after unparcelling. readList resolves the element
        // classes through Gallery's class loader.
        imageList = new ArrayList<Gallery>();
        in.readList(imageList, Gallery.class.getClassLoader());
    }

    /**
     * Leaves imageList null and every counter at 0 until the setters are called.
     */
    public GalleryInfo()
    {
    }
}
