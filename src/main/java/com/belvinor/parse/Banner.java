/*
 * Holds one banner's id, image date, image URL and target URL, and carries them through a Parcel:
 * writeToParcel writes the four strings in a fixed order, and CREATOR rebuilds a Banner by reading
 * them back in that same order.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One banner. Travels to BannerPageFragment as the Parcelable argument "bannerObj".
 */
public class Banner implements Parcelable {
	private String id;
	private String imageDate;
	private String imageUrl;
	private String targetUrl;

	public Banner() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	private Banner(Parcel in) {
		id = in.readString();
		imageDate = in.readString();
		imageUrl = in.readString();
		targetUrl = in.readString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageDate() {
		return imageDate;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * The link opened when the banner is tapped (handed to LaunchScreen.processScannedResults).
	 */
	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	@Override
	public int describeContents() {
		// No file descriptors among the fields, so no contents flag is set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this order in step with the Parcel constructor; all four fields are strings, so
		// swapping two writes would silently swap those fields on the reading side.
		dest.writeString(id);
		dest.writeString(imageDate);
		dest.writeString(imageUrl);
		dest.writeString(targetUrl);
	}

	public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
		public Banner createFromParcel(Parcel in) {
			return new Banner(in);
		}

		public Banner[] newArray(int size) {
			return new Banner[size];
		}
	};
}
