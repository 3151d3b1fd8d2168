package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of a gallery, a WordPress article or an e-commerce product. Lists of it travel to
 * ImagePagedActivity as a Parcelable array list ("extra.images") and inside GalleryInfo's parcel.
 */
public class Gallery implements Parcelable {
	private String thumbnailImageUrl;
	private String detailImageUrl;
	private String imageDate;
	private String description;

	public Gallery() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	private Gallery(Parcel in) {
		thumbnailImageUrl = in.readString();
		detailImageUrl = in.readString();
		imageDate = in.readString();
		description = in.readString();
	}

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}

	public void setThumbnailImageUrl(String thumbnailImageUrl) {
		this.thumbnailImageUrl = thumbnailImageUrl;
	}

	public String getDetailImageUrl() {
		return detailImageUrl;
	}

	public void setDetailImageUrl(String detailImageUrl) {
		this.detailImageUrl = detailImageUrl;
	}

	public String getImageDate() {
		return imageDate;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	/**
	 * The caption shown under the image.
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must stay in step with the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(thumbnailImageUrl);
		dest.writeString(detailImageUrl);
		dest.writeString(imageDate);
		dest.writeString(description);
	}

	public static final Parcelable.Creator<Gallery> CREATOR = new Parcelable.Creator<Gallery>() {
		public Gallery createFromParcel(Parcel in) {
			return new Gallery(in);
		}

		public Gallery[] newArray(int size) {
			return new Gallery[size];
		}
	};
}
